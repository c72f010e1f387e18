/*
 * Copies an input stream byte for byte into the file at a given path, creating or truncating that
 * file.
 */
package videoplayer.moviemaker.videoplayer.d;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamToFile {
    String outputPath;
    InputStream inputStream;

    //copies the whole input stream into the file at outputPath
    public StreamToFile (InputStream is, String output) {
        inputStream = is;
        outputPath = output;
    }

    public void writeToFile () throws IOException {
        File mediaFile = new File(outputPath);
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(mediaFile));
        int n = 0;
        byte[] buffer = new byte[1024];
        try {
            // read returns -1 only at end of stream, which ends the loop; the output is closed in
            // finally even if a read or write throws, while the input stream is left open.
            while ((n = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, n);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

}
