/*
 * Encrypts files, streams or a hardware-info string with a caller-supplied public key through the
 * native FaceLiveDetect.EncData; the string result is returned as Base64. It also reads key text
 * without its dash lines and computes SHA-1 digests. Two methods embed a byte block into a JPEG
 * stream after its first 20 bytes and split it out again. No state is shared between methods.
 */
package com.dravelin.facelivedetection.utils;

import android.util.Base64;
import android.util.Log;

import com.dravelin.FaceSDK.FaceLiveDetect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PgpUtil {
    private final static String TAG = "";

    public static void buildPGPFile(String srcFile, String destFile, String publicKey) {
        Log.e(TAG, "buildPGPFile...");
        buildPGPFile_jni(srcFile, destFile, publicKey);
    }

    public static void buildPGPFromStream(InputStream srcFilePath, OutputStream destFile, int nLen, String publicKey) {
        Log.d(TAG, "buildPGPFromStream start");
        buildPGPFromStream_jni(srcFilePath, destFile, nLen, publicKey);
        Log.d(TAG, "buildPGPFromStream end");
    }

    /**
     * Encrypts only if a single read returns exactly nLen bytes; otherwise nothing is written. The
     * output buffer has 976 spare bytes, so nLen 1000 gives 1976. Output is written only when
     * nEncLen is positive, and every Throwable is swallowed.
     */
    @SuppressWarnings("resource")
    private static void buildPGPFromStream_jni(InputStream inst, OutputStream outst,
                                               int nLen, String publicKey) {

        int nEncLen;
        final int rsaLength = 720;
        byte[] enc_data = new byte[nLen];
        byte[] enc_raw = new byte[nLen + 256 + rsaLength];
        try {
            int len = inst.read(enc_data);
            if (nLen == len) {
                Log.d(TAG, "Begin EncData enc_raw Len = "
                        + enc_raw.length);
                nEncLen = FaceLiveDetect.EncData(enc_data, enc_data.length,
                        publicKey.getBytes(), enc_raw);
                Log.d(TAG, "After EncData nEncLen=" + nEncLen);

                if (nEncLen > 0) {
                    outst.write(enc_raw, 0, nEncLen);
                    outst.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The file length is cast to int. The destination is opened without append, so it is truncated
     * even when nothing gets written.
     */
    public static void buildPGPFile_jni(String srcFile,
                                        String destFile, String publicKey) {
        File f = new File(srcFile);
        int nLen = (int) f.length();
        FileInputStream inst;
        try {
            inst = new FileInputStream(f);

            FileOutputStream out = new FileOutputStream(new File(destFile),
                    false);

            buildPGPFromStream_jni(inst, out, nLen, publicKey);

            out.close();
            inst.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips lines starting with '-' and appends '\r' after each remaining line. A header, body
     * "ABC" and footer give "ABC\r". Read failures and a null stream become a plain Exception.
     */
    public static String readPublicKeyString(InputStream in) throws Exception {
        String ret = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("-")) {
                    continue;
                }
                builder.append(line);
                builder.append('\r');
            }
            ret = builder.toString();
        } catch (IOException e) {
            throw new Exception("");
        } catch (NullPointerException e) {
            throw new Exception("");
        }
        return ret;
    }

    /**
     * Returns the 20-byte SHA-1 digest of the whole array.
     */
    public static byte[] getSHA(byte[] bse) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(bse);
        return md.digest();
    }

    /**
     * Returns null when EncData reports a length of zero or less. Otherwise the first nEncLen
     * bytes are Base64-encoded with DEFAULT, which inserts line breaks.
     */
    public static String EncHardwareInfo(String hardInfo, String publicKey) {
        byte[] enc_data = new byte[hardInfo.length() + 256];
        int nEncLen;
        nEncLen = FaceLiveDetect.EncData(hardInfo.getBytes(), hardInfo.length(),
                publicKey.getBytes(), enc_data);
        String strRet = null;
        if (nEncLen > 0) {
            byte[] OutData = new byte[nEncLen];
            System.arraycopy(enc_data, 0, OutData, 0, nEncLen);

            strRet = Base64.encodeToString(OutData, Base64.DEFAULT);
        }
        return strRet;
    }

    public static void encPhotoInfo(InputStream inst, byte[] audioData, String destfile) {
        byte[] jpgHeader = new byte[20];
        byte[] sysInfo = new byte[2];
        byte[] dataLen = new byte[2];
        int audioLen = audioData.length;
        sysInfo[0] = (byte) 0xff;
        sysInfo[1] = (byte) 0xfe; //metadata
        // The big-endian length counts its own two bytes, as in a JPEG marker segment. 300 audio
        // bytes give len 302, written as 0x01 then 0x2E.
        int len = audioLen + 2;
        dataLen[0] = (byte) (len / 256 & 0xff);
        dataLen[1] = (byte) (len & 0xff);

        int cnt;
        FileOutputStream fo = null;
        byte[] inbuf = new byte[1024];
        try {
            fo = new FileOutputStream(new File(destfile));

            inst.read(jpgHeader, 0, jpgHeader.length);

            fo.write(jpgHeader);

            fo.write(sysInfo);

            fo.write(dataLen);

            fo.write(audioData);

            while ((cnt = inst.read(inbuf)) != -1) {
                fo.write(inbuf, 0, cnt);
            }
            fo.flush();
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the block is split out, -1 when the bytes after the 20-byte header are not
     * 0xFF 0xFE, and -2 for a bad length or any exception. When it returns -1, only the header has
     * reached fo.
     */
    public static int decodePhotoInfo(InputStream inst, OutputStream fo, OutputStream ao) {

        byte[] jpgHeader = new byte[20];
        byte[] dataLen = new byte[2];
        byte[] inbuf = new byte[1024];
        int cnt;
        int ret = 0;

        try {
            // Sampled before any read and used as the upper bound for the stored length.
            int fSize = inst.available();

            cnt = inst.read(jpgHeader);

            fo.write(jpgHeader);

            cnt = inst.read(dataLen, 0, 2);

            int h = 0x000000FF & dataLen[0];
            int l = 0x000000FF & dataLen[1];
            Log.i(TAG, "info h:" + h + "" + l);

            if (h == 0xff && l == 0xfe) {
                cnt = inst.read(dataLen, 0, 2);

                h = 0x000000FF & dataLen[0];
                l = 0x000000FF & dataLen[1];

                // Length bytes 0x01 0x2E give 302, so 300 bytes go to ao and everything after them
                // goes to fo.
                int sz = h * 256 + l;

                Log.i(TAG, "decodePhotoInfo--sub pic len:" + sz);

                if (sz > 0 && sz < fSize) {
                    byte[] picData = new byte[sz - 2];
                    cnt = inst.read(picData);
                    ao.write(picData);

                    while ((cnt = inst.read(inbuf)) != -1) {
                        fo.write(inbuf, 0, cnt);
                    }
                } else {
                    ret = -2;
                }
            } else {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -2;
        }
        return ret;
    }

}
