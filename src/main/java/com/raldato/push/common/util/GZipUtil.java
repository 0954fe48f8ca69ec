/*
 * Converts between bytes and a Base64-style text form built on the class's own 64-character table,
 * and gzip-compresses or decompresses byte arrays in memory. Encoding reads the character table
 * directly. Decoding uses a reverse table that the static block fills from that same character
 * table when the class loads, so the two tables stay inverse. The gzip pair is separate from the
 * Base64 pair: gZip returns null on failure, while unGZip throws RuntimeException and returns the
 * result as UTF-8 text.
 */
package com.raldato.push.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {



    /**
     * Decodes each group of four characters into up to three bytes. Each input byte indexes the
     * 128-entry reverse table, so every character must have a code below 128. Padding '=' and any
     * character not in the table map to -1. A byte is kept only when the character after its
     * position is valid, so "ab==" (a and b in the table) yields one byte.
     */
    public static byte[] Base64Decode(String s)
    {

        byte i, j, lens;

        int len2;

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();



        byte[] data = s.getBytes();

        byte[] tmp = new byte[data.length];

        for (int y=0;y<=data.length-1;y++)

            tmp[y] = StrToBase64Byte[data[y]];







        for (int x=0;x<=data.length-1;x+=4)

        {

            byte[] d = new byte[3];

            lens = 0;



            for ( i=0; i<=2;i++)

            {

                len2 = x+i+1;

                if ( (len2) <= (data.length-1) )

                {

                    // 无效字符（解码表中为-1）跳过

                    if (tmp[len2]>=0)

                    {

                        // For i = 0, 1, 2 this joins the low 6, 4 or 2 bits of the current value,
                        // shifted left and masked to 8 bits, with the top 2, 4 or 6 bits of the
                        // next value.
                        d[i] = (byte) ((tmp[x+i] & 0xFF) << (i*2+2) & 0xFF | (tmp[len2] & 0xFF) >>> ((2-i)*2));

                        lens++;

                    }

                }

            }



            for (j=0; j<lens;j++)

            {

                bOut.write(d[j]);//此数组的第j项

            }

        }



        return bOut.toByteArray();

    }



    /**
     * Encodes each three-byte group as four characters, passing the unused low bits of one byte
     * into the next output value through laststr. Any slot above 63 prints as '='. A final group
     * of one byte therefore gives two characters plus "==", a group of two bytes gives three
     * characters plus "=", and empty input gives "".
     */
    public static String Base64Encode(byte[] data) {
        StringBuilder sb = new StringBuilder();

        byte [] encodeData = null;



        //此数组的第x位开始循环

        for (int x=0;x<=data.length-1;x+=3){

            encodeData = new byte[]{0,64,64,64};



            byte laststr=0;

            for (int y=0;y<=2;++y)

            {

                if (  (x+y) <= (data.length-1) ){



                    encodeData[y] = (byte)(laststr | ( (data[x+y] & 0xFF  ) >>> ( (y*2)+2 ) ));



                    // Shifting left by 6, 4 or 2 and masking keeps the byte's low 2, 4 or 6 bits
                    // at the top of 8 bits. The right shift by 2 then makes them the high bits of
                    // the next 6-bit value.
                    byte temp = (byte) (data[x+y] << (2-y)*2+2 & 0xFF);



                    laststr = (byte) ((temp & 0xFF) >>>2);



                }else{

                    encodeData[y] = laststr;

                    laststr = 64;

                }

            }



            encodeData[3] = laststr;



            for (byte y=0;y<=3;y++ )

            {

                sb.append(  (encodeData[y]>63)? '=' :Base64ByteToStr[(int) encodeData[y]]   );

            }

        }



        String result = sb.toString();



        return result;

    }



    /**
     * Compresses the array in one write and reads the bytes only after finish and close have
     * written the gzip trailer. Any exception is printed and null is returned, so callers must
     * check for null.
     */
    public static byte[] gZip(byte[] data) {
        byte[] b = null;

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            GZIPOutputStream gzip = new GZIPOutputStream(bos);

            gzip.write(data);

            gzip.finish();

            gzip.close();

            b = bos.toByteArray();

            bos.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        }



        return b;

    }



    // 字节数组转Base64编码   编码数组

    private final static char[] Base64ByteToStr = {

            'K','L','M','N','O','e','f','g','h','i','t','u','v','w','x','F','G','H','I','J','U','V','W','X','Y','y','z','0','1','2','o','p','q','r','s','A','B','C','D','E','P','Q','R','S','T','j','k','l','m','n','3','4','5','6','7','Z','a','b','c','d','8','9','+','/'

    };







    // BASE64转普通字符数组（去掉错误字符） 解码数组

    private static byte[] StrToBase64Byte    = new byte[128];            //8位字节

    private static final int RANGE = 255;                            //8位字节的数据范围，最大为2^8-1





    //生成base64解密表

    static{

        // Static initializers run in textual order, so both table fields above are already set
        // when this runs; placed above them, it would find the tables null.
        generateDecoder();

    }



    //解码表

    public static void generateDecoder()

    {

        for (int x=0;x < StrToBase64Byte.length;x++)

            StrToBase64Byte[x] = -1;

        //此数组的第x项

        for (int x=0;x < Base64ByteToStr.length;x++)

            StrToBase64Byte[Base64ByteToStr[x]] = (byte)(x);

    }



    private static void showDecoder()

    {

        String decoderfmt = "";

        for (int x=1;x<=StrToBase64Byte.length;x++)

        {

            decoderfmt += StrToBase64Byte[x-1] + ",";

            if (x%10==0 || x==StrToBase64Byte.length)

                decoderfmt = "";

        }

    }





    /**
     * 解压数据（字节数组）
     * @param data              进行解压缩的数据
     * @return                  返回数据解压的结果，失败则抛出RuntimeException
     */
    public static String unGZip(byte[] data) {

        if (data == null || data.length == 0)
            throw new RuntimeException("unGZip: data is null");

        GZIPInputStream gzip = null;
        try {
            //输入流（gzipped data）
            ByteArrayInputStream bIn = new ByteArrayInputStream(data);
            //输出流
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            //带GZIP解压扩展的输入流
            gzip = new GZIPInputStream(bIn);
            byte[] buf = new byte[1024];
            int num;

            while ((num = gzip.read(buf, 0, buf.length)) != -1)
            {
                bout.write(buf, 0, num);
            }

            byte[] b = bout.toByteArray();

            bout.flush();
            bout.close();
            gzip.close();
            bIn.close();
            //返回UTF8编码的默认字符串。
            return new String(b, StandardCharsets.UTF_8);


        } catch (Exception ex) {

            // Any read or format error, such as non-gzip input, is wrapped so callers only ever
            // see RuntimeException; the stream (and its inflater) is closed first.
            try { if (gzip != null) gzip.close(); } catch (Exception ignored) { }
            throw new RuntimeException("unGZip error", ex);
        }

    }

}
