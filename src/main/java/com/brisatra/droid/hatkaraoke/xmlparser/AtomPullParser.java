/*
 * Parses an Atom playlist feed in the constructor with an XML pull parser and turns each entry
 * element into a PlaylistItem, which getVideos returns. Start tags set flags for the element that
 * is open, and text events store their text in the field that matches the open flag. The closing
 * entry tag copies the collected title, playlist id, item count and thumbnail into a new item and
 * then resets those fields. XML and I/O failures are both wrapped in ParseException, so a
 * constructed instance has already read the stream to its end.
 */
package com.brisatra.droid.hatkaraoke.xmlparser;

import com.brisatra.droid.hatkaraoke.data.PlaylistItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AtomPullParser implements AtomParser {
	private final XmlPullParser parser;
	private final List<PlaylistItem> videos = new ArrayList<PlaylistItem>();
	private boolean inVideoEntry;
	private boolean inTitle;
	private boolean inPLid;
	private boolean itemcount;
	private String title, playlistId;
	/**
	 * Fixed placeholder image address, used when an entry has no thumbnail tag.
	 */
	private String thumbnailUrl = "http://www.traveltalktours.com/img/404-logo.jpg";
	private String numberVideo;

	/**
	 * All parsing runs inside the constructor, so the stream is read as UTF-8 before getVideos can
	 * be called.
	 */
	public AtomPullParser(InputStream atomInputStream) throws ParseException {
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();

			parser.setInput(atomInputStream, "UTF-8");
			parse();

		} catch (XmlPullParserException e) {
			throw new ParseException(e);
		} catch (IOException e) {
			throw new ParseException(e);
		}
	}

	private void parse() throws XmlPullParserException, IOException {
		int eventType;
		// Runs until END_DOCUMENT, handling one event per pass.
		do {
			eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				debug("<" + parser.getName() + ">", false);
				if ("entry".equals(parser.getName())) {
					inVideoEntry = true;
				}
				if ("title".equals(parser.getName())) {
					inTitle = true;
				}

				if ("yt:playlistId".equalsIgnoreCase(parser.getName())) {
					inPLid = true;
				}
				if ("media:thumbnail".equals(parser.getName())) {
					// Takes the tag's first attribute, whatever its name, as the image address; it
					// stays in place until the next entry closes.
					thumbnailUrl = parser.getAttributeValue(0);
				}

				if ("yt:countHint".equals(parser.getName())) {
					itemcount = true;
				}

				break;

			case XmlPullParser.END_TAG:
				debug("<" + parser.getName() + "/>", true);
				// Flags are cleared only for tags that close while an entry is open.
				if (inVideoEntry) {
					if ("title".equals(parser.getName())) {

						inTitle = false;
					} else if ("yt:playlistId".equals(parser.getName())) {
						inPLid = false;
					} else if ("yt:countHint".equals(parser.getName())) {

						itemcount = false;
					}
					if ("entry".equals(parser.getName())) {
						inVideoEntry = false;
						PlaylistItem video = new PlaylistItem();
						video.setTitle(title);
						video.setId(playlistId);
						video.setItemCount(numberVideo);
						video.setThumbnailsUrl(thumbnailUrl);
						videos.add(video);
						// The fields are reset to empty strings, so an entry that lacks a field
						// gets "" rather than the previous entry's value; before the first entry
						// closes, missing fields are still null.
						title = "";
						playlistId = "";
						thumbnailUrl = "http://www.traveltalktours.com/img/404-logo.jpg";
						numberVideo = "";

					}
				}
				break;
			case XmlPullParser.TEXT:
				debug(parser.getText(), false);
				// If several flags are set, the title wins over the playlist id and then the
				// count. Each text event replaces the stored value, so only the last text inside
				// the element is kept.
				if (inTitle) {
					title = parser.getText();
				} else if (inPLid)
					playlistId = parser.getText();
				else if (itemcount) {
					numberVideo = parser.getText();
				}
				break;
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	@Override
	public List<PlaylistItem> getVideos() {
		return videos;
	}

	private static final boolean PRINT_XML = true;

	/**
	 * PRINT_XML is a constant true, so every event is echoed to standard output.
	 */
	private void debug(String text, boolean newLine) {
		if (!PRINT_XML) {
			return;
		}
		if (newLine) {
			System.out.println(text);
		} else {
			System.out.print(text);
		}
	}
}
