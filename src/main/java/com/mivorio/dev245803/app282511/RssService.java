/*
 * Handles each incoming intent on the IntentService worker thread. It reads a channel id and feed
 * URL from the extras, broadcasts FEED_STARTING, downloads the feed over HTTP and parses it with
 * XmlParser rules into a FeedItem sink. Failures are posted to a main-thread Handler rather than
 * thrown. The static parser field holds the parser being run so onDestroy can stop it, and a
 * static counter gates the FEED_PROCESSED broadcast.
 */
package com.mivorio.dev245803.app282511;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.xml.parser.ParseException;
import com.xml.parser.XmlParser;
import com.xml.parser.rules.ElementRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * An {@link IntentService} that downloads a feed, parses it and hands the items to a {@link FeedItem}.
 */
@SuppressWarnings("deprecation")
public class RssService extends IntentService {
	
	/**
	 * Set just before parse() and cleared after each intent, so onDestroy can stop a parse that is
	 * still running.
	 */
	private static XmlParser parser = null;
	/**
	 * Incremented after FEED_STARTING and decremented after the download; FEED_PROCESSED is sent
	 * only when it drops back to zero.
	 */
	private static int activeFeedCount = 0;
	
	/**
	 * Holds the Handler built in onCreate, which runs on the main thread, so errors posted through
	 * it run there.
	 */
	private WeakReference handlerRef = null;
	
	private FeedItem feedSink = null;
	private ParserRegistry parserRegistry;

	/**
	 * Stays -1 until an intent with extras arrives; after that a missing CHANNEL_ID reads as 0.
	 */
	private long channelId = -1;
	
	private String feedUrl = "";
	
	/**
	 * Silently drops the message if onCreate has not run yet or the Handler has been
	 * garbage-collected.
	 */
	private void postError(final String message) {
		if (handlerRef != null) {
			final Handler handler = (Handler)handlerRef.get();
			if (handler != null) handler.post(new ErrorPoster(this, message));
		}
	}

	public RssService() {
		super("RssService");
		
		parserRegistry = new ParserRegistry();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		handlerRef = new WeakReference(new Handler());
	}
	
	@Override
	public void onDestroy() {
		// Stops whichever parser is mid-parse and clears the shared reference.
		if (parser != null) {
			parser.stop();
			parser = null;
		}
		super.onDestroy();
	}

	/**
	 * Called to Handle the Intent.
	 * 
	 * @param intent describing the service to be started
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent without extras does nothing: no broadcasts and no counter change.
		final Bundle extras = intent.getExtras();
		
		feedUrl = "";
		if (extras != null) {
			channelId = extras.getLong("CHANNEL_ID");
			feedUrl = extras.getString("URL");
			boolean includeImages = extras.getBoolean("MEDIA_SUPPORT");
			final boolean flickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
			final boolean youTubeActivity = extras.getBoolean("YOU_TUBE_FEED", false);
			HttpGet get;
			// For YouTube feeds, image rules are turned off for the parser, but the FeedItem below
			// still gets true for media.
			if (youTubeActivity) includeImages = false;
			
			Intent i = new Intent();
			i.setAction("com.mivorio.dev245803.app282511.intent.action.FEED_STARTING");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("URL", feedUrl);
			i.putExtra("STARTING", true);
			sendBroadcast(i);
			activeFeedCount++;
			
			// Flickr feeds skip format sniffing and always use RSS 2.0 rules with media enabled.
			if (!flickrActivity) {
				// For YouTube feeds includeImages is already false here, but the sink still
				// receives true for media.
				feedSink = new FeedItem(getContentResolver(), channelId, includeImages || youTubeActivity);
				final String url = feedUrl;

				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev245803.app282511)");
				final HttpClient httpclient = new DefaultHttpClient();

				final HttpParams params = httpclient.getParams();
				try {
					get = new HttpGet(url);
					// Set timeout for getting data.
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev245803.app282511)");
					// Redirects are not followed, so a redirect reply's own body is what gets
					// parsed.
					HttpClientParams.setRedirecting(params, false);

					// Execute the request
					HttpResponse response = httpclient.execute(get);
					InputStream istream = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// The body is unzipped only when Content-Encoding is gzip, compared
					// case-insensitively.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						istream = new GZIPInputStream(istream);
					}
					
					PushbackInputStream pushbackIs = null;
					try {
						final BomAwareInputStream bomIs = new BomAwareInputStream(istream);
						// The 1024-byte pushback capacity matches the sniff buffer, so every byte
						// sniffed can be pushed back.
						pushbackIs = new PushbackInputStream(bomIs, 1024);

						// Sniff the start of the document to tell RDF, Atom and RSS apart.
						byte[] buffer = new byte[1024];
						// One read may return fewer than 1024 bytes, or -1 at end of stream. A
						// root tag lying beyond the bytes returned is then missed, and the feed
						// falls into the general case.
						int amountRead = pushbackIs.read(buffer);
						// Decodes the whole buffer, including unfilled trailing zero bytes, in the
						// platform default charset; it is only used for substring checks.
						final String firstBit = new String(buffer);
						
						final String firstbitMsg = "Fist bit is: " + firstBit;
						final String amountReadMsg = "Amount read is: " + amountRead;
						
						// More than one flag can be true, for example an RDF document that also
						// contains "<rss".
						final boolean bRDF = firstBit.contains("<rdf:RDF");
						final boolean bAtom = firstBit.contains("<feed");
						final boolean bRSS = firstBit.contains("<rss");
						
						final String bRDFMsg = "bRDF: " + bRDF;
						final String bAtomMsg = "bAtom: " + bAtom;
						final String bRSSMsg = "bRSS: " + bRSS;
						
						if (amountRead > 0) {
							// Pushes back exactly the bytes read, so the parser starts at the
							// first byte of the document.
							pushbackIs.unread(buffer, 0, amountRead);
						}
						// An unrecognised format tries both the RSS and the Atom rules.
						final boolean generalFormat = !bRDF && !bAtom && !bRSS;
						
						
						final ArrayList<ElementRule> handlers = new ArrayList<ElementRule>();
						// Rule sets accumulate. "<rdf:RDF" alone gives RDF plus Atom rules, "<rss"
						// alone gives RSS 2.0 rules, and no match gives RSS 2.0 plus Atom rules.
						if (bRDF) {
							parserRegistry.addRules(handlers, new RdfRules(), includeImages, youTubeActivity, true);
							parserRegistry.addRules(handlers, new AtomRules(), includeImages, youTubeActivity, true);
						}
						if (bRSS || generalFormat) {
							parserRegistry.addRules(handlers, new Rss20ItemRules(includeImages), includeImages, youTubeActivity, true);
						}
						if (bAtom || generalFormat) {
							parserRegistry.addRules(handlers, new AtomRules(), includeImages, youTubeActivity, true);
						}
						final ElementRule[] handlersArray = handlers.toArray(new ElementRule[handlers.size()]);
						final XmlParser newParser = new XmlParser(handlersArray);
						// Published before parse() blocks, so onDestroy can call stop() on it.
						parser = newParser;
						newParser.parse(pushbackIs, feedSink);
					} catch (ParseException e) {
						postError("Error parsing XML");
					} catch (Exception e) {
						// Other read and parse failures are reported with their message.
						postError(e.getMessage());
					} finally {
						if (pushbackIs != null) {
							// Both streams are closed on every path, the wrapper first.
							pushbackIs.close();
						}
						istream.close();
					}
				} catch (UnknownHostException uhe) {
					// These outer catches cover request failures and any IOException thrown while
					// closing the streams.
					postError("Unable to resolve host, your data connection appears to be unavailable.");
				} catch (IOException ioe) {
					postError(ioe.getMessage());
				} catch (IllegalArgumentException ex) {
					postError(ex.getMessage());
				} catch (IllegalStateException ise) {
					postError("Invalid URL unable to process data.");
				}
				// Releases the client's connections after success or any caught failure.
				httpclient.getConnectionManager().shutdown();
			} else {
				// Media is always on for Flickr, regardless of MEDIA_SUPPORT.
				feedSink = new FeedItem(getContentResolver(), channelId, true);
				final String url = feedUrl;

				// Only the system property sets the user agent here; no USER_AGENT parameter is
				// added.
				System.setProperty("httpclient.useragent", "com.mivorio.dev245803.app282511");
				final HttpClient httpclient = new DefaultHttpClient();

				final HttpParams params = httpclient.getParams();
				try {
					get = new HttpGet(url);
					// Set timeout for getting data.
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					HttpClientParams.setRedirecting(params, false);

					// Execute the request
					HttpResponse response = httpclient.execute(get);
					InputStream istream = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						istream = new GZIPInputStream(istream);
					}
					
					PushbackInputStream pushbackIs = null;
					try {
						// No BOM-aware wrapper and no sniffing, so nothing is read ahead or
						// unread.
						pushbackIs = new PushbackInputStream(istream, 1024);
						
						
						final ArrayList<ElementRule> handlers = new ArrayList<ElementRule>();
						// The final false differs from the general branch's true in every addRules
						// call.
						parserRegistry.addRules(handlers, new Rss20ItemRules(true), true, false, false);
						final ElementRule[] handlersArray = handlers.toArray(new ElementRule[handlers.size()]);
						final XmlParser newParser = new XmlParser(handlersArray);
						parser = newParser;
						newParser.parse(pushbackIs, feedSink);
					} catch (ParseException e) {
						postError("Error parsing XML");
					} catch (Exception e) {
						// Other read and parse failures are reported with their message.
						postError(e.getMessage());
					} finally {
						if (pushbackIs != null) {
							pushbackIs.close();
						}
						istream.close();
					}
				} catch (UnknownHostException uhe) {
					postError("Unable to resolve host, your data connection appears to be unavailable.");
				} catch (IOException ioe) {
					postError(ioe.getMessage());
				} catch (IllegalArgumentException ex) {
					postError(ex.getMessage());
				} catch (IllegalStateException ise) {
					postError("Invalid URL unable to process data.");
				}
				httpclient.getConnectionManager().shutdown();
			}
			
			// Under the worker thread's one-intent-at-a-time handling, this normally brings the
			// count back to zero.
			activeFeedCount--;
			if (activeFeedCount == 0) {
				i = new Intent();
				i.setAction("com.mivorio.dev245803.app282511.intent.action.FEED_PROCESSED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("URL", feedUrl);
				i.putExtra("STARTING", false);
				sendBroadcast(i);
			}
			
			// Clears the shared parser so onDestroy does not stop a parser that has already
			// finished.
			if (parser != null) parser = null;
		}

	}

}
