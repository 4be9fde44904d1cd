package petstar.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Base64;

/** Keeps an uploaded file and answers the URL it is served back under. */
public class UploadApi {

    static void register(final PetstarServer server) {
        server.api("upload/uploadFile", new Api() {
            @Override
            public Object handle(Call call) {
                call.requireUser();
                byte[] content = Base64.getDecoder().decode(call.requireString("file"));
                String name = call.getString("name");
                String suffix = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                String stored = server.store.newId() + suffix.replaceAll("[^A-Za-z0-9.]", "");
                try {
                    Files.write(server.files.resolve(stored), content);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("url", server.fileUrl(stored));
                return answer;
            }
        });
    }
}
