/*
 * Parses an XML update reply with kXML into an UpdateResponse, storing the text of the returncode,
 * registeraddress and downurl elements. currentTag remembers which known element was last opened,
 * so that a TEXT event is assigned to the right field, and every end tag resets it. Pull errors
 * are printed and end the loop early, leaving unread fields null. The input stream is closed
 * before returning.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class UpdateResponseParser
{
    /**
     * -1 means text outside any known element, which is skipped. 0 to 4 stand for returncode,
     * returndesc, registeraddress, downurl and filesize.
     */
    private int currentTag = -1;

    public final UpdateResponse parse(InputStream input)
    {
        UpdateResponse response = new UpdateResponse();
        XmlPullParser parser = new KXmlParser();

        try
        {
            parser.setInput(input, null);
        }
        catch (XmlPullParserException ex)
        {
            ex.printStackTrace();
        }

        int eventType = 0;

        try
        {
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException ex)
        {
            ex.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    String tagName;

                    // Tag names are lowercased, so matching ignores case; an unknown tag leaves
                    // currentTag unchanged.
                    if ((tagName = parser.getName().toLowerCase()) != null)
                    {
                        if (tagName.equals("returncode"))
                        {
                            currentTag = 0;
                        }
                        else if (tagName.equals("returndesc"))
                        {
                            currentTag = 1;
                        }
                        else if (tagName.equals("registeraddress"))
                        {
                            currentTag = 2;
                        }
                        else if (tagName.equals("downurl"))
                        {
                            currentTag = 3;
                        }
                        else if (tagName.equals("filesize"))
                        {
                            currentTag = 4;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Resetting at every end tag keeps whitespace between elements from
                    // overwriting a field. For example, <returnCode> 0 </returnCode> sets
                    // returnCode to "0", and the newline after it is ignored.
                    currentTag = -1;
                    break;

                case XmlPullParser.TEXT:
                    switch (currentTag)
                    {
                        case 0:
                            // Stored values have surrounding whitespace trimmed.
                            response.returnCode = parser.getText().trim();
                            break;

                        case 1:
                            parser.getText().trim();
                            break;

                        case 2:
                            response.registerAddress = parser.getText().trim();
                            break;

                        case 3:
                            response.downUrl = parser.getText().trim();
                            break;

                        case 4:
                            int fileSize = Integer.parseInt(parser.getText().trim());
                            break;

                        default:
                            break;
                    }

                default:
                    break;
            }

            try
            {
                eventType = parser.next();
            }
            catch (XmlPullParserException ex)
            {
                ex.printStackTrace();
                break;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                break;
            }
        }

        try
        {
            eventType = parser.next();
        }
        catch (XmlPullParserException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // The stream passed in is closed here, so callers must not reuse it after parse.
            input.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return response;
    }

}
