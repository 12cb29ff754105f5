/*
 * Builds one outgoing command as hex text: a fixed start marker, a tag, content padded to 16 hex
 * characters, a fixed end marker, then a two-character CRC-8. Call setContentStr before
 * getSendCmd.
 */
package com.vellenia.aromadiffuser.model;

import com.vellenia.blelibrary.utils.StringHexUtils;

public class SendData {

    private String topString = "AA";
    private String endString = "FF";
    private String tagString;
    private String contentStr;

    public SendData(String tagString) {
        this.tagString = tagString;
    }

    public String getSendCmd() {
        StringBuffer str = new StringBuffer(topString);
        str.append(tagString);
        str.append(contentStr);
        str.append(endString);
        // The CRC covers the start marker, tag, content and end marker, and is appended last.
        str.append(CRC8(StringHexUtils.hexStr2Bytes(str.toString())));
        return str.toString();
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
        // The length is read once because the loop lengthens contentStr. For example, "01" gains
        // 14 zeros. Text of 16 or more characters is left as is.
        int length = contentStr.length();
        if (this.contentStr.length() < 16) {
            for (int i = 0; i < 16 - length; i++) {
                this.contentStr += "0";
            }
        }
    }

    /**
     * A shift-right CRC-8 that starts at 0. For example, the single byte 0x01 traces to 0x5E.
     */
    private String CRC8(byte[] bs) {
        int CRC = 0x0;
        int POLYNOMIAL = 0x8c;
        for (int i = 0; i < bs.length; i++) {
            byte b = bs[i];
            CRC = CRC ^ (b & 0xff);
            for (int j = 0; j < 8; j++) {
                if ((CRC & 0x01) != 0) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC = CRC >> 1;
                }
            }
        }
        String hex = StringHexUtils.ten2Sixteen(CRC);
        StringBuilder rs = new StringBuilder();
        // A one-character hex result gets a leading 0, so the CRC always takes two characters.
        rs.append(hex.length() < 2 ? "0" + hex : hex);
        return rs.toString();
    }
}
