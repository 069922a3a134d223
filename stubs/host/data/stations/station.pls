[playlist]
NumberOfEntries=1
File1=http://localhost:8765/stream
Title1=Stand-in Stream
Length1=-1
Version=2
