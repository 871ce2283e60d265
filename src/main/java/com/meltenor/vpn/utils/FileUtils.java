/*
 * Imports OpenVPN configuration files bundled as app assets into saved VPN profiles, and reads the
 * bundled server list. importFile copies an asset into the cache directory and passes a path URI
 * to process. process works out a display name, opens the asset stream and calls doImport.
 * doImport parses the config with ConfigParser, converts it to a profile, inlines the certificate
 * and key files it refers to through embedFiles, then names and saves the profile through
 * ProfileManager. findFileRaw uses the URI's path segments to guess which directories may hold
 * those referenced files. Most failures come back as a null result rather than an exception.
 */
package com.meltenor.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.models.ListServersModel;
import com.meltenor.vpn.models.ServerModel;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FileUtils {

    /**
     * Copies the asset named mFileName into the cache directory under the same name, then imports
     * against a URI built from that cache path. A failed copy is only printed and the import still
     * runs, because process reads the asset itself. Returns the saved profile, or null.
     */
    public static VpnProfile importFile(Context context, String mFileName, VpnProfile mResult,
                                        List<String> mPathsegments,
                                        String mEmbeddedPwFile,
                                        String mCrlFileName,
                                        String mAliasName,
                                        VpnProfile mSelectedProfile) {

        try {
            InputStream inputStream = context.getResources().getAssets().open(mFileName);

            File outFile = new File(context.getCacheDir() + "/" + mFileName);
            FileOutputStream out = new FileOutputStream(outFile);
            Utils.copyStream(inputStream, out);

            inputStream.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cache path has no scheme, so the parsed URI's getScheme() is null, and process
        // chooses its name from the .ovpn or .conf suffix of the last segment.
        Uri data = Uri.parse(context.getCacheDir() + "/" + mFileName);
        return process(mFileName, data, context, mResult, mPathsegments, mEmbeddedPwFile, mCrlFileName, mAliasName, mSelectedProfile);

    }

    /**
     * Returns the first readable file that matches the tail of filename under one of the candidate
     * directories, or null; a null or empty name also gives null. The candidates are collected in
     * a HashSet, so their search order is not fixed, and when several directories hold a match,
     * which one is returned is not fixed either.
     */
    public static File findFileRaw(String filename, List<String> mPathsegments) {
        // Try diffent path access methods

        if (filename == null || filename.equals("")) {
            return null;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        File root = new File("/");

        HashSet<File> dirlist = new HashSet<>();
        // Adds every prefix of the path segments as a directory. When a prefix has a ':' followed
        // later by a '/', the part after the colon, up to its last '/', is also tried under
        // external storage. Example: segments [a, b:c, d] give "/a/b:c/d", which adds sdcard/c,
        // then "/a/b:c", where the '/' comes before the colon so only the plain path is added,
        // then "/a".
        for (int i = mPathsegments.size() - 1; i >= 0; i--) {
            String path = "";
            for (int j = 0; j <= i; j++) {
                path = path + "/" + mPathsegments.get(j);
            }
            if ((path.indexOf(':') != -1) && (path.lastIndexOf('/') > path.indexOf(':'))) {
                String possibleDir = path.substring(path.indexOf(':') + 1, path.length());

                possibleDir = possibleDir.substring(0, possibleDir.lastIndexOf('/'));
                dirlist.add(new File(sdcard, possibleDir));
            }
            dirlist.add(new File(path));
        }

        dirlist.add(sdcard);
        dirlist.add(root);

        // Tries the shortest suffix first: for "x/y/ca.crt" the search checks "ca.crt", then
        // "y/ca.crt", then "x/y/ca.crt" under each directory.
        String[] fileparts = filename.split("/");
        for (File rootdir : dirlist) {
            String suffix = "";
            for (int i = fileparts.length - 1; i >= 0; i--) {
                if (i == fileparts.length - 1)
                    suffix = fileparts[i];
                else
                    suffix = fileparts[i] + "/" + suffix;

                File possibleFile = new File(rootdir, suffix);
                if (possibleFile.canRead()) {
                    return possibleFile;
                }

            }
        }

        return null;
    }

    /**
     * Returns the file in inline form, "[[NAME]]" plus the file name plus "[[INLINE]]" plus the
     * content. The content is Base64 when requested, otherwise it is decoded with the platform
     * default charset. Any read failure, including the size limit, gives null.
     */
    public static String readFileContent(File possibleFile, boolean base64encode) {
        byte[] filedata;
        try {
            filedata = readBytesFromFile(possibleFile);

        } catch (IOException e) {
            return null;
        }

        String data;
        if (base64encode) {
            data = Base64.encodeToString(filedata, Base64.DEFAULT);

        } else {
            data = new String(filedata);
        }
        return "[[NAME]]" + possibleFile.getName() + "[[INLINE]]" + data;
    }

    /**
     * Loads the whole file into memory and refuses anything over 2 MiB (2,097,152 bytes) with an
     * IOException. The loop is needed because read may return fewer bytes than asked. It stops at
     * end of stream, so bytes past what was read stay zero.
     */
    public static byte[] readBytesFromFile(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        long len = file.length();
        if (len > (1024 * 1024 * 2))
            throw new IOException("File size of file to import too large.");
        byte[] bytes = new byte[(int) len];
        int offset = 0;
        while (offset < bytes.length) {
            int bytesRead = input.read(bytes, offset, bytes.length - offset);
            if (bytesRead < 0)
                break;
            offset += bytesRead;
        }

        input.close();
        return bytes;
    }


    /**
     * Reads "servers.json" from the assets line by line, joining the lines without newlines, which
     * is harmless for JSON. Gson then maps the text to ListServersModel and its items are
     * returned. Any failure is printed and the empty list created above is returned.
     */
    public static ArrayList<ServerModel> initConfigs(AssetManager assetManager) {
        StringBuilder buf = new StringBuilder();
        ArrayList<ServerModel> serverList = new ArrayList<>();
        try {
            InputStream json = assetManager.open("servers.json");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            ListServersModel listServersModel = new Gson().fromJson(buf.toString(), ListServersModel.class);
            serverList = listServersModel.getItems();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverList;
    }


    // Reference embedded files data in the profile
    public static String embedFile(String filename, de.blinkt.openvpn.fragments.Utils.FileType type,
                            boolean onlyFindFileAndNullonNotFound,
                            VpnProfile mResult, List<String> mPathsegments) {
        // Returns null for a null name and returns already-inlined values unchanged. When
        // onlyFindFileAndNullonNotFound is true it gives the absolute path, or null if no file is
        // found. When it is false it gives the inline content, Base64 only for PKCS12, or the
        // original name when no file is found.
        if (filename == null) {
            return null;
        }

        // Already embedded, nothing to do
        if (VpnProfile.isEmbedded(filename)) {
            return filename;
        } else {
            File possibleFile = findFileRaw(filename, mPathsegments);
            if (possibleFile == null) {
                if (onlyFindFileAndNullonNotFound) {
                    return null;
                }
            } else {
                if (onlyFindFileAndNullonNotFound) {
                    return possibleFile.getAbsolutePath();
                } else
                    return readFileContent(possibleFile, type == de.blinkt.openvpn.fragments.Utils.FileType.PKCS12);
            }
        }
        return filename;
    }

    /**
     * Rewrites the profile's file references in place, turning each one the search can find into
     * inline content so the profile no longer depends on outside files.
     */
    public static void embedFiles(ConfigParser cp, VpnProfile mResult, List<String> mPathsegments,
                                   String mEmbeddedPwFile, String mCrlFileName, String mAliasName) {
        if (mResult.mPKCS12Filename != null) {
            File pkcs12file = FileUtils.findFileRaw(mResult.mPKCS12Filename, mPathsegments);
            if (pkcs12file != null)
                mAliasName = pkcs12file.getName().replace(".p12", "");
        }
        // Embed files in inline format
        mResult.mCaFilename = FileUtils.embedFile(mResult.mCaFilename, de.blinkt.openvpn.fragments.Utils.FileType.CA_CERTIFICATE, false, mResult, mPathsegments);
        mResult.mClientCertFilename = FileUtils.embedFile(mResult.mClientCertFilename, de.blinkt.openvpn.fragments.Utils.FileType.CLIENT_CERTIFICATE, false, mResult, mPathsegments);
        mResult.mClientKeyFilename = FileUtils.embedFile(mResult.mClientKeyFilename, de.blinkt.openvpn.fragments.Utils.FileType.KEYFILE, false, mResult, mPathsegments);
        mResult.mTLSAuthFilename = FileUtils.embedFile(mResult.mTLSAuthFilename, de.blinkt.openvpn.fragments.Utils.FileType.TLS_AUTH_FILE, false, mResult, mPathsegments);
        mResult.mPKCS12Filename = FileUtils.embedFile(mResult.mPKCS12Filename, de.blinkt.openvpn.fragments.Utils.FileType.PKCS12, false, mResult, mPathsegments);

        FileUtils.embedFile(cp.getAuthUserPassFile(), de.blinkt.openvpn.fragments.Utils.FileType.USERPW_FILE, false, mResult, mPathsegments);


        // The CRL file is only located, not inlined, so crlfile is an absolute path or null. Any
        // existing CRL option is removed first. A found file appends "crl-verify" with the escaped
        // path. A file that is named but not found is appended behind a "#", which keeps the
        // reference in the text without it taking effect.
        String crlfile = FileUtils.embedFile(cp.getCrlVerifyFile(), de.blinkt.openvpn.fragments.Utils.FileType.CRL_FILE, true, mResult, mPathsegments);
        ConfigParser.removeCRLCustomOption(mResult);
        if (!TextUtils.isEmpty(crlfile)) {
            ConfigParser.removeCRLCustomOption(mResult);
            mResult.mCustomConfigOptions += "\n" + "crl-verify " + VpnProfile.openVpnEscape(crlfile);
        } else if (!TextUtils.isEmpty(cp.getCrlVerifyFile())) {

            mResult.mCustomConfigOptions += "\n" + "#crl-verify " + VpnProfile.openVpnEscape(cp.getCrlVerifyFile());
        }
    }


    /**
     * Parses the stream, converts the result to a profile, embeds the referenced files, shows any
     * warnings, gives the profile a unique name based on filename, and then registers and persists
     * it. IO or parse errors return null.
     */
    public static VpnProfile doImport(Context context, InputStream is, String filename, VpnProfile mResult,
                                      List<String> mPathsegments, String mEmbeddedPwFile, String mCrlFileName,
                                      String mAliasName, VpnProfile mSelectedProfile) {
        ConfigParser cp = new ConfigParser();
        try {
            InputStreamReader isr = new InputStreamReader(is);
            cp.parseConfig(isr);
            mResult = cp.convertProfile();
            FileUtils.embedFiles(cp, mResult, mPathsegments, mEmbeddedPwFile, mCrlFileName, mAliasName);

            Utils.displayWarnings(mResult);
            mResult.mName = Utils.getUniqueProfileName(filename, context, mResult);

            ProfileManager.getInstance(context).addProfile(mResult);
            ProfileManager.getInstance(context).saveProfile(context, mResult);
            Intent intent = new Intent(context, Launcher.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("profile", mResult);
            intent.putExtras(bundle);

        } catch (IOException | ConfigParser.ConfigParseError ioe) {
            mResult = null;
        }
        return mResult;
    }

    /**
     * Picks a name from the URI: the last segment, cut after its final '/', when the scheme is
     * "file" or the segment ends in .ovpn or .conf. A DISPLAY_NAME from a content resolver query
     * overrides that name. The config text itself is always read from the asset fileName.
     * FileNotFound and Security errors return null, and other IO errors are printed and also end
     * in null.
     */
    public static VpnProfile process(String fileName, Uri data, Context context, VpnProfile mResult,
                              List<String> mPathsegments, String mEmbeddedPwFile, String mCrlFileName,
                              String mAliasName, VpnProfile mSelectedProfile) {
        Cursor cursor = null;
        if (data != null) {
            try {
                String possibleName = null;

                if (data.getScheme() != null && data.getScheme().equals("file") ||
                        (data.getLastPathSegment() != null &&
                                (data.getLastPathSegment().endsWith(".ovpn") || data.getLastPathSegment().endsWith(".conf")))) {
                    possibleName = data.getLastPathSegment();
                    if (possibleName.lastIndexOf('/') != -1)
                        possibleName = possibleName.substring(possibleName.lastIndexOf('/') + 1);
                }
                InputStream is = context.getResources().getAssets().open(fileName);

                // Replaces the caller's segments with the URI's own, so findFileRaw searches
                // around the directories of this URI.
                mPathsegments = data.getPathSegments();
                if (data != null)
                    cursor = context.getContentResolver().query(data, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {

                        int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        if (idx != -1) {
                            String c = cursor.getString(idx);
                            if (c != null)
                                possibleName = c;
                        }
                        idx = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);

                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                if (possibleName != null) {
                    // replace removes every occurrence, not only a suffix: "home.ovpn" becomes
                    // "home", and "a.ovpn.conf" becomes "a".
                    possibleName = possibleName.replace(".ovpn", "");
                    possibleName = possibleName.replace(".conf", "");
                }

                return doImport(context, is, possibleName, mResult, mPathsegments, mEmbeddedPwFile,
                        mCrlFileName, mAliasName, mSelectedProfile);

            } catch (FileNotFoundException fe) {
                return null;
            } catch (SecurityException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
