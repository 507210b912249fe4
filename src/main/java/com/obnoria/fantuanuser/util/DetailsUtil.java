/*
 * Rewrites img addresses in an HTML fragment and wraps it in a complete page. Relative src values
 * become absolute, while http, https, data and protocol-relative ones stay as they are. The result
 * is meant for WebViewUtil.InitData, and its img src values are what WebViewUtil reads back from
 * the same HTML.
 */
package com.obnoria.fantuanuser.util;

import com.obnoria.fantuanuser.Api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the server's rich-text detail into a page for WebViewUtil.InitData.
 */
public class DetailsUtil {

    /**
     * Group 1 is everything up to and including the opening quote, group 2 is the address, and
     * group 3 is the closing quote. The regex does not require the two quotes to be the same kind.
     */
    private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"'])([^\"']*)([\"'])",
            Pattern.CASE_INSENSITIVE);

    /**
     * Wraps the fragment in a page that fits the screen width (images scaled down to it), and
     * makes every relative image address absolute against Api.HOST. The src values in the
     * result are exactly what the WebView reports when an image is tapped and what
     * WebViewUtil.getImageUrlsFromHtml reads back. Null gives "".
     */
    public static String getDetails(String content) {
        if (content == null) {
            return "";
        }
        Matcher matcher = IMG_SRC.matcher(content);
        // StringBuffer is used because this form of appendReplacement and appendTail takes one.
        StringBuffer body = new StringBuffer();
        while (matcher.find()) {
            // The value is trimmed before the test and before it is written back, so " a.jpg " is
            // stored as an absolute address with no spaces.
            String src = matcher.group(2).trim();
            if (!src.isEmpty() && !src.matches("(?i)^(https?:|data:|//).*")) {
                // Both "upload/a.jpg" and "/upload/a.jpg" become Api.HOST + "upload/a.jpg". An
                // empty src is left empty.
                src = Api.HOST + (src.startsWith("/") ? src.substring(1) : src);
            }
            // quoteReplacement stops a "$" or "\" inside the address from being read as a group
            // reference.
            matcher.appendReplacement(body, Matcher.quoteReplacement(matcher.group(1) + src + matcher.group(3)));
        }
        // This copies the rest of the fragment after the last img, or the whole fragment when
        // there are no images.
        matcher.appendTail(body);
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\">"
                + "<style>body{margin:0;padding:8px;word-wrap:break-word;}"
                + "img{max-width:100%;height:auto;display:block;}</style>"
                + "</head><body>" + body + "</body></html>";
    }
}
