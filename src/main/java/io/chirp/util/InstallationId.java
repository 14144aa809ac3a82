package io.chirp.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Identify a single installation of the app.
 */
public class InstallationId {

    private String uuid;
    private String fileName = "chirp-uuid";

    /**
     * Create one instance of this class for each app. It must be instantiated
     * with the application context.
     *
     * @param context The app's context.
     * @throws IOException Thrown when the app cannot read or write its storage.
     */
    InstallationId(Context context) throws IOException {
        // Only the file's existence decides the branch; the stored contents are not checked before
        // being read back as the UUID.
        if (!this.hasStoredUuid(context)) {
            this.uuid = this.createUuid(context);
        } else {
            this.uuid = this.readUuid(context);
        }
    }

    private boolean hasStoredUuid(Context context) {
        File file = context.getFileStreamPath(this.fileName);
        return file.exists();
    }

    private String readUuid(Context context) throws IOException {
        byte[] buf = {};
        FileInputStream fin = context.openFileInput(this.fileName);
        fin.read(buf);
        this.uuid = buf.toString();

        // Read the whole stored file, line by line, into the UUID.
        BufferedReader r = new BufferedReader(new InputStreamReader(fin));
        // Lines are joined without separators, so the single-line UUID written by createUuid comes
        // back unchanged.
        StringBuilder total = new StringBuilder();
        try {
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
        } finally {
            r.close();
        }
        this.uuid = total.toString();
        return this.uuid;
    }

    /**
     * Any existing file of this name is overwritten. The stored text is the 36-character form (32
     * hex digits in groups of 8-4-4-4-12, joined by hyphens) with no trailing newline.
     */
    private String createUuid(Context context) throws IOException {
        this.uuid = UUID.randomUUID().toString();
        FileOutputStream fos = context.openFileOutput(
                this.fileName,
                Context.MODE_PRIVATE
        );
        // UUID text is plain ASCII, so the platform default charset does not change the stored
        // bytes.
        fos.write(this.uuid.getBytes());
        fos.close();
        return this.uuid;
    }

    /**
     * Method to read this instance's UUID.
     *
     * @return String The UUID.
     */
    public String getUuid() {
        return this.uuid;
    }

}
