// Stands in for the app's backend (which can't be had): common/updateFile. Keeps each uploaded file part in the
// Store (served back by Backend under its base URL) and answers the relative path, or the paths of several
// parts joined with ",", which the app then shows as Api.HOST + path.
package com.obnoria.fantuanuser.backend;

import java.util.List;
import java.util.Map;

final class Files {
    private Files() {
    }

    static void register(Backend b) {
        Ledger l = Ledger.of(b.store);
        l.route(b, "common/updateFile", true, r -> {
            StringBuilder paths = new StringBuilder();
            for (Map.Entry<String, List<byte[]>> part : r.files.entrySet()) {
                List<String> names = r.fileNames.get(part.getKey());
                for (int k = 0; k < part.getValue().size(); k++) {
                    String name = names == null || k >= names.size() ? "" : names.get(k);
                    String path = "upload/" + b.store.newId() + extension(name);
                    b.store.files.put(path, part.getValue().get(k));
                    paths.append(paths.length() == 0 ? "" : ",").append(path);
                }
            }
            if (paths.length() == 0) {
                throw new Reply(400, "请选择要上传的文件");
            }
            return paths.toString();
        });
    }

    /** ".png" style extension of the client's file name (".jpg" when it has none). */
    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1 || name.length() - dot > 6) {
            return ".jpg";
        }
        return name.substring(dot).toLowerCase();
    }
}
