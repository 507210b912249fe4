// Stands in for the app's backend (which can't be had): one parsed request (query and form fields merged,
// multipart file parts by part name, the token header and the signed-in user).
package com.obnoria.fantuanuser.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public String method;
    public String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
    /** File name the client gave each part, in the order of files. */
    public final Map<String, List<String>> fileNames = new LinkedHashMap<>();
    /** "http://<host the client used>/riceBallLive/", for answers that hand out absolute URLs. */
    public String baseUrl;
    public String token;
    public JsonObject user;

    public String p(String name) {
        return params.get(name);
    }

    /** The parameter, or dflt when it is missing, empty or not a number. */
    public int i(String name, int dflt) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    void addFile(String name, String fileName, byte[] data) {
        files.computeIfAbsent(name, k -> new ArrayList<>()).add(data);
        fileNames.computeIfAbsent(name, k -> new ArrayList<>()).add(fileName);
    }
}
