/*
 * Holds the latest characters in a ring: once full, addLast overwrites the oldest one, so endsWith
 * can test whether the most recent characters match a sequence. head indexes the oldest element
 * and size counts elements. Indexes wrap with mask, which works because the capacity is a power of
 * two.
 */
package com.mivorio.dev245803.app282511;

import java.util.NoSuchElementException;

/*
* Fixed-capacity ring buffer of characters. The capacity is rounded up to a
* power of two so that indexes can wrap with a bit mask.
*/
public final class CharRingBuffer {
	final char[] elements;
	int head;
	int size;
	int mask;

	public CharRingBuffer(int minimumCapacity) {

		int arraySize = 4;

		if (minimumCapacity >= 4) {

			// Rounds up to a power of two by copying the highest set bit into every lower bit. For
			// 5, i=4 (100b) becomes 111b, so arraySize is 8; for 8, i=7 stays 7, so arraySize is
			// 8. Requests below 4 keep 4.
			int i = minimumCapacity - 1;
			i |= (i >>> 1);
			i |= (i >>> 2);
			i |= (i >>> 4);
			i |= (i >>> 8);
			i |= (i >>> 16);
			arraySize = i + 1;

		}
		elements = new char[arraySize];
		mask = elements.length - 1;
	}

	// Number of free slots
	public final int length() {
		return elements.length - size;
	}

	public final void addFirst(char c) {

		// When full, head steps back onto the slot of the last element, so that element is
		// overwritten and size stays at capacity.
		head = (head - 1) & mask;

		elements[head] = c;

		if (size != elements.length) {
			size++;
		}

	}

	public final boolean endsWith(CharSequence chars) {

		if (size < chars.length()) {
			return false;
		}

		int length = chars.length();

		int start = head;

		// startIdx can exceed the array length; the mask wraps each index. For example, capacity
		// 8, head 6, size 8 and a 3-char match give startIdx 11, so indexes 3, 4 and 5 are read.
		int startIdx = start + size - chars.length();

		for (int i = 0; i < length; i++) {
			if (elements[(startIdx + i) & mask] != chars.charAt(i)) {
				return false;
			}
		}

		return true;
	}

	public final boolean endsWith(char[] chars) {

		if (size < chars.length) {
			return false;
		}

		int length = chars.length;

		int start = head;

		int startIdx = start + size - chars.length;

		for (int i = 0; i < length; i++) {
			if (elements[(startIdx + i) & mask] != chars[i]) {
				return false;
			}
		}

		return true;
	}

	public final char removeFirst() {

		if (size == 0) {
			throw new NoSuchElementException();
		}

		char e = elements[head];

		head = (head + 1) & mask;

		size--;

		return e;
	}

	public final boolean addLast(char c) {

		int i = (head + size) & mask;

		elements[i] = c;

		// When full, the write replaced the oldest element, so head advances to keep pointing at
		// the oldest one left. For example, with capacity 4, full, head 0: the char goes to index
		// 0 and head becomes 1.
		if (size == elements.length) {
			head = (head + 1) & mask;
		}
		else {
			size++;
		}

		return true;
	}

	public final char peekFirst() {
		if (size == 0) {
			// An empty buffer yields char 0 instead of throwing, unlike removeFirst.
			return 0;
		}

		return elements[head];
	}

	public final char peekLast() {
		if (size == 0) {
			return 0;
		}

		return elements[(head + size - 1) & mask];
	}

	@Override
	public final String toString() {

		char[] outChars = new char[size];

		if (size > 0) {

			int tail = (head + size) & mask;

			// head < tail means one contiguous run. A full buffer with head 0 is also contiguous.
			// Otherwise the run wraps: copy from head to the array end, then copy tail chars from
			// index 0.
			if (head < tail) {
				System.arraycopy(elements, head, outChars, 0, size);
			}
			else if (head == 0) {
				System.arraycopy(elements, 0, outChars, 0, size);
			}
			else if (head >= tail) {
				int headCopyLength = elements.length - head;
				System.arraycopy(elements, head, outChars, 0, headCopyLength);
				System.arraycopy(elements, 0, outChars, headCopyLength, tail);
			}

		}

		return new String(outChars);

	}

}
