/*
 * Downloads XML with an HTTP GET and pulls one text value out of it. xmlUrlParser returns the
 * whole body as a string, or an empty string on any failure. vbaoardXmlParser reads a ready flag
 * and a URL inside a stream element and returns either the URL or a localized waiting message.
 * xmlParser returns the url text found inside streamList. Both parsers catch their parse and I/O
 * errors and fall back to a default result.
 */
package com.sybetra.siloarmPh.playdata;

import android.content.Context;
import android.util.Log;

import com.sybetra.siloarmPh.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecParser {


    /**
     * Returns the second matched text only when the first matched text is exactly "1". For
     * example, a convertState element with text 1 followed by a url element with text A returns A.
     * A first text of 0 returns R.string.convertState_msg at once. So does a parse error, or
     * reaching the end of the document before a return.
     */
    public static String vbaoardXmlParser(String url, Context mContext) {

        Log.d("down", "url  = " + url);
        // Becomes true after a matched text of "1", which makes the next matched text the return
        // value.
        boolean convertState = false;
        String result = xmlUrlParser(url);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            boolean bUrlTag = false;
            boolean bStreamTag = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d("down", "Start document");

                } else if (eventType == XmlPullParser.START_TAG) {
                    // bStreamTag is never cleared. Once any stream element opens, url and
                    // convertState tags anywhere later in the document are matched.
                    if (xpp.getName().equals("stream"))
                        bStreamTag = true;
                    if (xpp.getName().equals("url") && bStreamTag) {
                        Log.d("down", "tag =" + xpp.getName());
                        bUrlTag = true;
                    } else if (xpp.getName().equals("convertState") && bStreamTag) {
                        Log.d("down", "tag =" + xpp.getName());
                        bUrlTag = true;
                    }


                } else if (eventType == XmlPullParser.END_TAG) {

                    if (xpp.getName().equals("url") && bStreamTag) {
                        Log.d("down", "tag =" + xpp.getName());
                        bUrlTag = false;
                    } else if (xpp.getName().equals("convertState") && bStreamTag) {
                        Log.d("down", "tag =" + xpp.getName());
                        bUrlTag = false;
                    }

                } else if (eventType == XmlPullParser.TEXT && bUrlTag) {

                    // url and convertState share the bUrlTag flag, so their order in the document,
                    // not the tag name, decides which text is the flag and which is returned.
                    if (convertState) {

                        Log.d("down", " result = " + xpp.getText());

                        return xpp.getText();
                    }

                    if (xpp.getText().equals("1")) {
                        Log.d("down", "인코딩 완료 확인");
                        convertState = true;
                    } else {
                        //인코딩 중 메시지 출력
                        return mContext.getString(R.string.convertState_msg);
                    }

                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mContext.getString(R.string.convertState_msg);
    }

    /**
     * Returns the text inside a url tag under streamList. If several streamList blocks each hold
     * one, each later block overwrites the earlier value, so the last one wins. Returns "" when
     * nothing matches or parsing throws.
     */
    public static String xmlParser(String surl) {
        Log.d("down", "url =" + surl);
        String result = xmlUrlParser(surl);
        String rels_path = "";

        if (result == null || result == "") {
            return rels_path;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // Namespace processing is switched off after the factory enabled it. Tag names are
            // therefore compared as raw qualified names, and a prefixed tag is not equal to "url".
            xpp.setFeature(xpp.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            boolean bItemTag = false, bUrlTag = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, hence the null checks. The flags are updated
                // before the event branches, so a url start tag arms the capture of the very next
                // text event.
                String tag = xpp.getName();
                if (tag != null && tag.equals("streamList") && eventType == XmlPullParser.START_TAG)
                    bItemTag = true;
                if (tag != null && tag.equals("url") && bItemTag && eventType == XmlPullParser.START_TAG)
                    bUrlTag = true;
                if (tag != null && tag.equals("streamList") && bItemTag && eventType == XmlPullParser.END_TAG)
                    bItemTag = bUrlTag = false;

                if (eventType == XmlPullParser.START_DOCUMENT) {
                    System.out.println("Start document");
                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    System.out.println("End document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    System.out.println("Start tag " + xpp.getName());
                } else if (eventType == XmlPullParser.END_TAG) {
                    System.out.println("End tag " + xpp.getName());
                } else if (eventType == XmlPullParser.TEXT && bUrlTag) {
                    rels_path = xpp.getText();
                    // Clearing the flag keeps only the first text after the url start tag.
                    // Whitespace that comes after the url end tag cannot overwrite it.
                    bUrlTag = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rels_path;
    }

    /**
     * Returns "" if the URL is malformed, connecting or reading fails or passes its 30 s timeout,
     * or the server answers with an error status. getInputStream throws in that last case, and
     * result is only assigned after the whole body has been read.
     */
    private static String xmlUrlParser(String sUrl) {
        String result = "";

        try {
            URL url = new URL(sUrl);
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setReadTimeout(30 * 1000);
            httpCon.setConnectTimeout(30 * 1000);
            //get 방식으로 요청할 때
            httpCon.setRequestMethod("GET");
            httpCon.setDoInput(true);
            httpCon.connect();
            //getInputStream를 사용하여 서버에서 데이터 가져오기
            InputStream is = httpCon.getInputStream();
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            //데이터를 byte로 가져오고 null 이면 -1
            byte[] buf = new byte[1024 * 40];
            int temp;
            // Reads up to 40960 bytes per call until read returns -1 at end of stream; the bytes
            // are decoded once, so a character split between two reads stays whole.
            while ((temp = is.read(buf)) != -1) {
                sb.write(buf, 0, temp);
            }
            System.out.println("xml=" + sb.toString());
            //리턴값 result, 가져온 데이터를 result 에 넣는다.
            result = sb.toString();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
