package evtevan.electionresults;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes text files into the app's private files folder, where AppStateTracker reads them back.
 */
public class InternalStorageHelper {
    /**
     * Replaces the whole file with the given text.
     */
    public static void WriteToFile(String fileName, String text, Context context) {
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
