/*
 * Copies the asset files bundled under "ballistica_files" in the APK into a directory of the same
 * name in the app's files dir. It uses the payload_info manifest as the record of what is
 * installed. run() calls syncAssets on whatever thread runs it, then posts the target's success or
 * failure callback to the UI thread. syncAssets compares the bundled manifest byte for byte with
 * the installed copy. When they differ it shows the install dialog, rewrites only files whose hash
 * changed, optionally deletes stray files and writes the new manifest last.
 */
package com.torneria.ballistica;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

// Makes sure the asset data embedded in the APK is synced to the app's
// files dir.
public class AssetSyncer implements Runnable {
    /**
     * Gates every Log.v call in this class. Being package-private, same-package code can turn it
     * off before run.
     */
    boolean verbose = true;
    /**
     * When true, a one-second sleep follows each major step, so a sync takes several seconds
     * longer per file written or deleted.
     */
    boolean slowSync = false;
    private final AssetSyncTarget target;

    /**
     * The target supplies the Activity used for asset access, the files dir and every UI-thread
     * post.
     */
    public AssetSyncer(AssetSyncTarget target) {
        this.target = target;
    }

    /**
     * Reads until end of stream and returns every byte. The stream is closed here, also on failure.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        // Try-with-resources on an existing effectively-final variable closes the stream on every
        // exit path, including a failed read.
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int perReadSize = 16 * 1024;
            byte[] readBuffer = new byte[perReadSize];
            while (true) {

                // Read data from file
                int result = in.read(readBuffer, 0, perReadSize);
                // Only -1 means end of stream. A read of 0 bytes just loops again without writing
                // anything.
                if (result == -1) {
                    break;
                }

                // Only the count actually read is copied, because a read can fill just part of the
                // 16 KB buffer.
                out.write(readBuffer, 0, result);
            }
            out.flush();
            return out.toByteArray();
        }
    }

    // Returns whether everything is good-to-go.
    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored", "RedundantSuppression"})
    private boolean syncAssets() {
        // This lookup sits outside every try, so a null activity here throws straight out of run
        // before any callback is posted.
        AssetManager mngr = target.assetSyncTargetGetActivity().getAssets();

        // Look for a payload file in the APK's assets;
        // if we find it then do a sync from those assets.
        boolean foundPayloadFile = true;
        boolean synced;
        try {
            // Opening the asset is only a probe. Any exception, including a missing asset, is
            // treated as "no payload".
            InputStream payloadIn = mngr.open("ballistica_files/payload_info");
            payloadIn.close();
        } catch (Exception e) {
            foundPayloadFile = false;
        }

        // If we didn't find that file there is nothing to sync.
        if (!foundPayloadFile) {
            // An APK without a payload counts as fully synced, so run reports success.
            synced = true;
        } else {

            boolean success = false;
            boolean showingInstallDialog = false;

            try {

                // Make sure our game data directory exists.
                File dataDir =
                        new File(
                                target.assetSyncTargetGetActivity()
                                        .getApplicationContext()
                                        .getFilesDir(),
                                "ballistica_files");
                if (!dataDir.exists()) {
                    if (verbose) {
                        Log.v("BombSquad", "AssetSyncer: Creating directory '" + dataDir + "'.");
                    }
                    // A mkdirs failure is rethrown into the outer catch, which makes the whole
                    // sync report failure.
                    if (!dataDir.mkdirs()) {
                        throw new RuntimeException("Unable to create directory at '" + dataDir
                                + "'.");
                    }
                    if (slowSync) {
                        Thread.sleep(1000);
                    }
                }

                // Check for an already existing payload file.
                File payloadFile = new File(dataDir, "payload_info");
                // Captured before the manifest is deleted further down, because that later step
                // needs to know whether a file was there.
                boolean payloadFileExists = payloadFile.exists();

                // Now if we have an existing payload file, compare its
                // contents with the one inside the apk.
                // If they match, nothing needs to be synced; otherwise
                // we sync every file whose hash differs.
                boolean apkCacheIsValid = false;
                if (!payloadFileExists) {
                    if (verbose) {
                        Log.v("BombSquad", "AssetSyncer: No asset payload file found on disk.");
                    }
                } else {
                    try {
                        byte[] apk = readAll(mngr.open("ballistica_files/payload_info"));
                        byte[] disk = readAll(new FileInputStream(payloadFile));
                        // The comparison is byte-exact, so any difference at all, even whitespace,
                        // forces the per-file pass. A read error leaves the flag false, which
                        // leads to a sync rather than a failure.
                        apkCacheIsValid = Arrays.equals(apk, disk);
                        if (verbose) {
                            if (apkCacheIsValid) {
                                Log.v("BombSquad", "AssetSyncer: APK payload file matches installed;"
                                        + " no asset-sync needed.");
                            } else {
                                Log.v("BombSquad", "AssetSyncer: APK payload file differs from "
                                        + "installed; asset-sync required.");
                            }
                        }
                    } catch (Exception e) {
                        if (verbose) {
                            Log.v("BombSquad", "AssetSyncer: Error during payload file"
                                    + " comparison: " + e.toString() + ".");
                        }
                    }
                }

                if (slowSync) {
                    Thread.sleep(1000);
                }

                if (!apkCacheIsValid) {
                    // Now show an 'installing game data' dialog since we're
                    // doing real work.
                    Activity activity = target.assetSyncTargetGetActivity();
                    // The dialog is shown asynchronously on the UI thread. Setting the flag right
                    // away ensures the dismiss is still posted if any later step throws.
                    activity.runOnUiThread(target::assetSyncTargetShowInstallDialog);
                    showingInstallDialog = true;

                    // Grab the apk payload file contents and use it to know what
                    // we need to sync.
                    //
                    // APK manifest consists of:
                    //   NUMENTRIES
                    //   CLEANCACHE
                    //   <list of FILENAME HASH pairs>
                    Scanner apkPayload = new Scanner(mngr.open("ballistica_files/payload_info"));
                    Map<String, String> apkPayloadMap = new HashMap<>();
                    // For example, a manifest "2 1 a.txt h1 b/c.txt h2" gives numEntries 2,
                    // cleanCache true and a map with a.txt and b/c.txt. A short or non-numeric
                    // manifest makes Scanner throw into the outer catch. A repeated filename keeps
                    // its last hash.
                    int numEntries = apkPayload.nextInt();
                    boolean cleanCache = apkPayload.nextInt() != 0;
                    for (int i = 0; i < numEntries; i++) {
                        String filename = apkPayload.next();
                        String hash = apkPayload.next();
                        apkPayloadMap.put(filename, hash);
                    }
                    apkPayload.close();

                    // Try to grab the existing on-disk payload file to see what we can skip.
                    Map<String, String> diskPayloadMap;
                    // If the disk manifest is missing or malformed, the empty map makes every
                    // listed file count as new, so each one is rewritten.
                    try {
                        Scanner diskPayload =
                                new Scanner(new FileInputStream(new File(dataDir, "payload_info")));
                        diskPayloadMap = new HashMap<>();
                        int diskPayloadNumEntries = diskPayload.nextInt();
                        // The clean-cache flag is not needed here.
                        diskPayload.nextInt();
                        for (int i = 0; i < diskPayloadNumEntries; i++) {
                            String filename = diskPayload.next();
                            String hash = diskPayload.next();
                            diskPayloadMap.put(filename, hash);
                        }
                        diskPayload.close();
                        if (verbose) {
                            Log.v("BombSquad", "AssetSyncer: Loaded existing payload map.");
                        }
                    } catch (Exception e) {
                        if (verbose) {
                            Log.v("BombSquad", "AssetSyncer: Starting with empty payload map.");
                        }
                        diskPayloadMap = new HashMap<>();
                    }

                    if (slowSync) {
                        Thread.sleep(1000);
                    }

                    // Clear existing payload file.
                    if (payloadFileExists) {
                        // The manifest is deleted before any asset is touched. If the sync stops
                        // partway, no manifest remains, so the next run sees it as absent and
                        // starts again from an empty map.
                        if (!payloadFile.delete()) {
                            throw new RuntimeException("Unable to delete existing payload file"
                                    + " at '" + payloadFile.toString() + "'.");
                        }
                        if (verbose) {
                            Log.v("BombSquad", "AssetSyncer: Cleared existing payload file: '"
                                    + payloadFile.toString() + "'.");
                        }
                        if (slowSync) {
                            Thread.sleep(1000);
                        }
                    }

                    for (Map.Entry<String, String> entry : apkPayloadMap.entrySet()) {
                        String filename = entry.getKey();
                        String hash = entry.getValue();

                        // See if the file hash matches what we've already got.
                        String existingHash = diskPayloadMap.get(filename);
                        // Skipping relies only on the old manifest's hash. The actual file on disk
                        // is not read or checked.
                        if (existingHash != null && existingHash.equals(hash)) {
                            continue; // They match.. moving on.
                        }

                        // Ok we've got to re-write this file.
                        File diskFile = new File(dataDir.getPath() + "/" + filename);

                        if (verbose) {
                            if (existingHash == null) {
                                Log.v("BombSquad", "AssetSyncer: Writing asset file to '"
                                        + diskFile + "' (did not exist)...");
                            } else {
                                Log.v("BombSquad", "AssetSyncer: Writing asset file to '"
                                        + diskFile + "' (existing differs from APK version)...");
                            }
                        }
                        InputStream apkFileIn = mngr.open("ballistica_files/" + filename);
                        // The mkdirs result is not checked. If the directory is still missing, the
                        // FileOutputStream constructor throws into the outer catch.
                        diskFile.getParentFile().mkdirs();
                        // Both streams are closed even when a read or write fails.
                        try (apkFileIn; OutputStream diskFileOut = new FileOutputStream(diskFile)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = apkFileIn.read(buffer, 0, buffer.length)) != -1) {
                                diskFileOut.write(buffer, 0, len);
                            }
                        }

                        if (slowSync) {
                            Thread.sleep(1000);
                        }
                    }

                    // Delete files present on disk that don't exist in the APK.
                    if (cleanCache) {
                        // cleanCache comes from the second number in the APK manifest.
                        List<File> diskFilesList = new LinkedList<>();
                        // The on-disk manifest was deleted above, or never existed, so it is not
                        // in this list and cannot be removed as a stray file.
                        collectFiles(dataDir, diskFilesList);
                        // The +1 skips the path separator. For example,
                        // ".../ballistica_files/b/c.txt" becomes "b/c.txt", matching the manifest
                        // keys. Empty directories are left in place, since only files are
                        // collected.
                        int rootLen = dataDir.getAbsolutePath().length() + 1;
                        for (File diskFile : diskFilesList) {
                            String path = diskFile.getAbsolutePath().substring(rootLen);
                            if (apkPayloadMap.get(path) == null) {
                                if (verbose) {
                                    Log.v("BombSquad", "AssetSyncer: Deleting file '"
                                            + diskFile.toString() + "' (not present in APK)...");
                                }
                                // A failed delete aborts before the new manifest is written, so
                                // the whole pass runs again next time.
                                if (!diskFile.delete()) {
                                    throw new RuntimeException("Unable to delete "
                                            + "not-present-in-apk file at '" + diskFile.toString()
                                            + "'.");
                                }
                                if (slowSync) {
                                    Thread.sleep(1000);
                                }
                            }
                        }
                    }

                    // Ok, sync is successful if we got here; now write a new payload file
                    if (verbose) {
                        Log.v("BombSquad", "AssetSyncer: Writing asset payload file to '" + payloadFile + "'");
                    }
                    // The manifest is copied last, and from the APK's own bytes, so the next run's
                    // Arrays.equals check matches exactly and skips the sync.
                    byte[] payloadBytes = readAll(mngr.open("ballistica_files/payload_info"));
                    try (OutputStream diskFileOut = new FileOutputStream(payloadFile)) {
                        diskFileOut.write(payloadBytes);
                    }

                    if (verbose) {
                        Log.v("BombSquad", "AssetSyncer: Asset-sync completed successfully.");
                    }
                    if (slowSync) {
                        Thread.sleep(1000);
                    }
                }

                // This is also reached when the cache was already valid and no dialog was shown.
                success = true;
            } catch (Exception e) {
                // Catches every failure in the sync, including InterruptedException from the
                // slowSync sleeps, and turns it into a false result.
                ErrorReporter.logWithError("Problem syncing data from apk", e);
                Log.e("BombSquad", "Problem syncing data from apk: " + e.toString());
            }

            if (showingInstallDialog) {
                Activity activity = target.assetSyncTargetGetActivity();
                // The dismiss is only posted when an activity is available.
                if (activity != null) {
                    activity.runOnUiThread(target::assetSyncTargetDismissInstallDialog);
                }
            }

            synced = success;
        }
        return synced;
    }

    /**
     * Walks the tree depth-first, adding files but not directories to out. It is only called on
     * dataDir, which exists by this point.
     */
    private static void collectFiles(File dir, List<File> out) {
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, out);
            } else {
                out.add(file);
            }
        }
    }

    @Override
    public void run() {
        // Does all file I/O and any sleeps on the calling thread. Only the callbacks below are
        // moved to the UI thread.
        boolean success = syncAssets();
        Activity a = target.assetSyncTargetGetActivity();
        // If the activity is null, neither callback is posted.
        if (!success) {
            if (a != null) {
                a.runOnUiThread(target::assetSyncTargetOnFailure);
            }
        } else {
            if (a != null) {
                a.runOnUiThread(target::assetSyncTargetOnSuccess);
            }
        }
    }

    /**
     * The UI callbacks are always posted through runOnUiThread. assetSyncTargetGetActivity is
     * called from the thread running the sync.
     */
    public interface AssetSyncTarget {
        Activity assetSyncTargetGetActivity();

        void assetSyncTargetOnFailure();

        void assetSyncTargetOnSuccess();

        void assetSyncTargetShowInstallDialog();

        void assetSyncTargetDismissInstallDialog();
    }
}
