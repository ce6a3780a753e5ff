/*
 * Reads the evaluator's plain XML result one event at a time. A FinalResult start tag creates the
 * result, and later ret and total_score tags fill it from their value attributes; text with no
 * FinalResult gives null.
 */
package com.solvevex.speech;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the evaluator's plain result, for example
 * <FinalResult><ret value="0"/><total_score value="4.496416"/></FinalResult>, into a FinalResult.
 * Any other text gives null.
 */
public class XmlResultParser
{
	static String TAG = "XmlResultParser";

	public FinalResult parse(String xml)
	{
		FinalResult result = null;
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG)
				{
					continue;
				}
				// The value is read for every start tag but parsed only for ret and total_score,
				// so a missing or non-numeric value on those throws and makes the whole result
				// null.
				String value = parser.getAttributeValue(null, "value");
				// Tags before FinalResult are skipped, and a second FinalResult starts over with a
				// fresh object.
				if ("FinalResult".equals(parser.getName()))
				{
					result = new FinalResult();
				}
				else if (result != null && "ret".equals(parser.getName()))
				{
					result.ret = Integer.parseInt(value);
				}
				else if (result != null && "total_score".equals(parser.getName()))
				{
					result.total_score = Float.parseFloat(value);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "not a plain result: " + e.getMessage());
			return null;
		}
		return result;
	}
}
