/*
 * Talks to one BLE peripheral through the inherited sendCommand. Each command method updates the
 * matching public state field where there is one, builds a hex frame and sends it. Most frames
 * come from SendData. deviceSetColor, deviceFogModel, deviceLigth and querySetTime instead build
 * "73"-prefixed frames that end with a sumCheck byte. Incoming notifications reach analysisData,
 * which sends BBF5 frames to the fog parser and BBF9 frames to the light parser. Both parsers
 * overwrite the state fields and then call the UpdateDeviceStatus listener if one is set. The two
 * query methods run the same parsers on their replies.
 */
package com.vellenia.aromadiffuser.model;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface.ReturnDataInterface;
import com.vellenia.aromadiffuser.untils.CalendarUtil;
import com.vellenia.aromadiffuser.untils.LogUtils;
import com.vellenia.blelibrary.utils.StringHexUtils;

public class XiangXunDevice extends BaseDevice {
    /**
     * The listener is called only after a status frame is parsed. The Set methods change fields
     * without calling it.
     */
    public UpdateDeviceStatus updateDeviceStatus;
    public void setUpdateDeviceStatus(UpdateDeviceStatus updateDeviceStatus) {
        this.updateDeviceStatus = updateDeviceStatus;
    }

    public XiangXunDevice(Context context, BluetoothGatt bluetoothGatt) {
        super(context, bluetoothGatt);
    }

    /**
     * Fog state is read from BBF5 frames. SetOnOff, SetTime, SetFogWorkModel and SetFogModel also
     * write it before the device replies, so it can hold a value the device has not confirmed.
     */
    public boolean FogonoffStatus;
    public int SetTime;
    public boolean FogworkModelStatus;
    /**
     * Holds the raw two hex characters of the fog mode byte, exactly as the parser and SetFogModel
     * store them.
     */
    public String FogModelStatus="00";
    /**
     * Set from the first data byte of BBF9 frames and locally by Set7Light.
     */
    public boolean LightswithcStatus;


    /**
     * The parsers below return getNotifyUUID, so each expected reply is tied to this
     * characteristic.
     */
    @Override
    public String getNotifyUUID() {
        return "0000ae02-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getServiceUUID() {
        return "0000ae00-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID() {
        return "0000ae01-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public void disConnected() {

    }

    public boolean workModelStatus;
    public boolean fogModelStatus;
    public int ligth7Model;
    /**
     * lightMode, brightness and sequence are read from BBF9 frames. lightMode is also set locally:
     * to 3 by SetLvDong when on, and to 2 by Setjianbian.
     */
    public int lightMode;
    public boolean lightselect;
    public int brightness;
    public String color;
    public boolean Rhythm;
    public int sequence;

    /**
     * The bytes become hex text, and its first four characters choose the parser. Frames with any
     * other head are ignored. A frame too short for a substring throws, and the exception is
     * caught here. Fields parsed before the failing position keep their new values.
     */
    @Override
    public void analysisData(String deviceMac, byte[] data) {
        try {
            String temp = StringHexUtils.Bytes2HexString(data);
            String head = temp.substring(0, 4);
            if ("BBF5".equals(head)) {
                analyticWithData(temp);
            } else if ("BBF9".equals(head)) {
                analyticLightWithData(temp);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fog frame layout in hex characters: 4–6 is on/off (01 sets true, 00 sets false, other values
     * leave it unchanged); 6–10 is a two-byte timer; 10–12 is the work model (01 true, 02 false);
     * 12–14 is the mode, kept as text.
     */
    private void analyticWithData(String temp) {
        try {
            // The head is checked again because queryFogtStatus calls this method directly with
            // reply text.
            if (temp.startsWith("BBF5")) {
                if(temp.substring(4,6).equals("01")){
                    FogonoffStatus = true;
                }
                if(temp.substring(4,6).equals("00")){
                    FogonoffStatus = false;
                }
                SetTime =StringHexUtils.sixteenStr2Ten((temp.substring(6,10)));
                 if(temp.substring(10,12).equals("01")){
                     FogworkModelStatus = true;
                 }else if(temp.substring(10,12).equals("02")){
                     FogworkModelStatus = false;
                 }
                FogModelStatus = (temp.substring(12,14));
                if(updateDeviceStatus != null){
                    updateDeviceStatus.updateFog();
                }
            }
        } catch (Exception e) {
            // Failures are only logged. The listener is skipped, because the call to it comes
            // after the field that threw.
            LogUtils.error("",e.toString(),e);
        }
    }


    /**
     * Light frame layout in hex characters: 4–6 is the switch, 6–12 is not read, 12–14 is
     * lightMode, 14–16 is brightness and 16–18 is sequence. There is no catch here. Called from
     * analysisData, any exception is caught there.
     */
    private void analyticLightWithData(String temp) {
        if(temp.substring(4,6).equals("01")){
            LightswithcStatus = true;
        }else if(temp.substring(4,6).equals("00")){
            LightswithcStatus = false;
        }
        lightMode =StringHexUtils.sixteenStr2Ten((temp.substring(12,14)));
        brightness =StringHexUtils.sixteenStr2Ten((temp.substring(14,16)));
        // A sequence byte above 6 is ignored and the previous value stays. For example, 0x07
        // changes nothing.
        if(StringHexUtils.sixteenStr2Ten((temp.substring(16,18))) <= 6){
            sequence=StringHexUtils.sixteenStr2Ten((temp.substring(16,18)));
        }
        if(updateDeviceStatus != null){
            updateDeviceStatus.updateLight();
        }
    }




    /**
     * Tag F1. Turning off also clears the local work model, fog mode and timer, so they read as
     * reset before any status frame arrives.
     */
    public <T> void  SetOnOff(boolean onOff, ReturnDataInterface<T> callBack){
        FogonoffStatus = onOff;
        SendData sendData = new SendData("F1");
        if(onOff){
            sendData.setContentStr("01");
        }else {
            sendData.setContentStr("00");
            FogworkModelStatus = false;
            FogModelStatus = "00";
            SetTime= 0;
        }
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }


    /**
     * Tag F2. Only one byte is sent here, while the BBF5 frame reports the timer in two bytes.
     */
    public <T> void SetTime(int time, ReturnDataInterface<T> callBack){
        SetTime = time;
        SendData sendData = new SendData("F2");
        String  setTimeHex = StringHexUtils.ten2SixteenOfOneByte(time);
        sendData.setContentStr(setTimeHex);
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }

    /**
     * Tag F3. true maps to 01 and false to 02, the same coding the fog parser reads at characters
     * 10–12.
     */
    public <T> void SetFogWorkModel(boolean LxWorkModeStatus, ReturnDataInterface<T> callBack){
        FogworkModelStatus = LxWorkModeStatus;
        SendData sendData = new SendData("F3");
        StringBuilder modelStatus = new StringBuilder();
        if(LxWorkModeStatus) {
            modelStatus.append("01");
        }else {
            modelStatus.append("02");
        }
        sendData.setContentStr(modelStatus.toString());
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }


    /**
     * Tag F4. ModeHex is both the stored state and the frame content, so it should be two hex
     * characters, matching what the parser stores.
     */
    public <T> void SetFogModel(String ModeHex, ReturnDataInterface<T> callBack){
        FogModelStatus = ModeHex;
        SendData sendData = new SendData("F4");
        sendData.setContentStr(ModeHex);
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }



    /**
     * Frame 73 03 R G B plus a sumCheck byte. r, g and b are joined as given, so each should be
     * two hex characters. ligth7Model is set to 1. The reply is matched on "7303".
     */
    public <T> void deviceSetColor(String r, String g, String b, ReturnDataInterface<T> callBack) {
        ligth7Model = 1;
        StringBuilder modelStatus = new StringBuilder();
        modelStatus.append("7303");
        modelStatus.append(r);
        modelStatus.append(g);
        modelStatus.append(b);
        this.sendCommand(StringHexUtils.Bytes2HexString(sumCheck(StringHexUtils.hexStr2Bytes(modelStatus.toString()))), callBack, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                // The reply text is returned through an unchecked cast, so the callback receives a
                // String whatever T is declared as.
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "7303";
            }
        });
    }


    /**
     * Frame 73 05, then 01 or 00, then two zero bytes and the sum byte. No local field changes.
     */
    public <T> void deviceFogModel(boolean LxWorkModeStatus, ReturnDataInterface<T> callBack){
        StringBuilder modelStatus = new StringBuilder();
        modelStatus.append("73");
        modelStatus.append("05");
        if(LxWorkModeStatus) {
            modelStatus.append("01");
        }else {
            modelStatus.append("00");
        }
        modelStatus.append("00");
        modelStatus.append("00");
        this.sendCommand(StringHexUtils.Bytes2HexString(sumCheck(StringHexUtils.hexStr2Bytes(modelStatus.toString()))), callBack, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "7305";
            }
        });
    }



    /**
     * Frame 73 06, then lightModel as one byte, two zero bytes and the sum byte. The reply is
     * matched on "7306".
     */
    public <T> void deviceLigth(int lightModel, ReturnDataInterface<T> callBack) {
        StringBuilder modelStatus = new StringBuilder();
        modelStatus.append("7306");
        modelStatus.append(StringHexUtils.ten2SixteenOfOneByte(lightModel));
        modelStatus.append("0000");
        this.sendCommand(StringHexUtils.Bytes2HexString(sumCheck(StringHexUtils.hexStr2Bytes(modelStatus.toString()))), callBack, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "7306";
            }
        });
    }





    // 在末尾追加一个字节的累加和校验
    private byte[] sumCheck(byte[] bs) {
        // Signed bytes are added in an int, and the cast keeps only the low 8 bits. For example,
        // 73 03 FF 00 00 gives 0x73+0x03+0xFF = 0x175, so the check byte is 0x75. The input is
        // copied into an array one byte longer.
        int sum = 0x00;
        byte[] nBs = new byte[bs.length + 1];
        for (int i = 0; i < bs.length; i++) {
            byte b = bs[i];
            sum += b;
            nBs[i] = bs[i];
        }
        nBs[nBs.length - 1] = (byte) sum;
        return nBs;
    }


    /**
     * Frame 73 09 with three zero bytes and the sum byte. The reply is matched on "7309" and
     * returned as raw text.
     */
    public <T> void querySetTime(final ReturnDataInterface<T> callBack) {
        StringBuilder modelStatus = new StringBuilder();
        modelStatus.append("73");
        modelStatus.append("09");
        modelStatus.append("00");
        modelStatus.append("00");
        modelStatus.append("00");
         this.sendCommand(StringHexUtils.Bytes2HexString(sumCheck(StringHexUtils.hexStr2Bytes(modelStatus.toString()))), callBack, new AnalyticDataInterface<T>() {
            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public T analyticData(String data) {
                return (T) data;
            }

            @Override
            public String getTopString() {
                return "7309";
            }
        });
    }


    /**
     * Tag F5 with zero content. The reply is run through analyticWithData, so the fog fields and
     * listener update before the raw text goes to the callback.
     */
    public <T> void queryFogtStatus(final ReturnDataInterface<T> callBack) {
        SendData sendData = new SendData("F5");
        sendData.setContentStr("00");
        this.sendCommand(sendData.getSendCmd(),callBack, new AnalyticDataInterface<T>() {
            @Override
            public T analyticData(String temp) {
                analyticWithData(temp);
                return (T) temp;
            }

            @Override
            public String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public  String getTopString() {
                return "BBF5";
            }
        });
    }
    /**
     * Tag F6, with 01 for on and 00 for off.
     */
    public <T> void Set7Light(boolean onOff, ReturnDataInterface<T> callBack){
        LightswithcStatus = onOff;
        SendData sendData = new SendData("F6");
        if(onOff) {
            sendData.setContentStr("01");
        }else {
            sendData.setContentStr("00");
        }
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }

    /**
     * Tag F7. The three parts are joined and padded to 16 characters. No local field changes.
     */
    public void SetRGBColor(String r, String g, String b, ReturnDataInterface callBack){
        SendData sendData = new SendData("F7");
        sendData.setContentStr(r+g+b);
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }

    /**
     * Tag FC. The sequence text goes into the frame as given, and the sequence field is not
     * touched.
     */
    public void SetSequenceColor(String sequence, ReturnDataInterface callBack){
        SendData sendData = new SendData("FC");
        sendData.setContentStr(sequence);
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }


    /**
     * Tag F8. Switching off leaves lightMode unchanged.
     */
    public <T> void SetLvDong(boolean onOff, ReturnDataInterface<T> callBack){
        Rhythm = onOff;
        SendData sendData = new SendData("F8");
        if(onOff) {
            lightMode = 3;
            sendData.setContentStr("01");
        }else {
            sendData.setContentStr("00");
        }
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }


    /**
     * Tag F9 with zero content. This is the light counterpart of queryFogtStatus:
     * analyticLightWithData updates the fields and the listener before the raw text is returned.
     */
    public <T> void queryLightState(final ReturnDataInterface<T> callBack) {
        SendData sendData = new SendData("F9");
        sendData.setContentStr("00");
        this.sendCommand(sendData.getSendCmd(),callBack, new AnalyticDataInterface<T>() {
            @Override
            public T analyticData(String temp) {
                analyticLightWithData(temp);
                return (T) temp;
            }

            @Override
            public  String notifiUuId() {
                return getNotifyUUID();
            }

            @Override
            public String getTopString() {
                return "BBF9";
            }
        });
    }

    /**
     * Tag FA with all-zero content. It also clears Rhythm locally.
     */
    public <T> void Setjianbian(ReturnDataInterface<T> callBack){
        lightMode = 2;
        Rhythm=false;
        SendData sendData = new SendData("FA");
        sendData.setContentStr("00");
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }


    /**
     * Tag FB. The level is sent as one byte and stored in brightness.
     */
    public <T> void Setliangdu(int level, ReturnDataInterface<T> callBack){
        brightness = level;
        SendData sendData = new SendData("FB");
        sendData.setContentStr(StringHexUtils.ten2SixteenOfOneByte(level));
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }

    /**
     * Tag E1. The year takes two bytes and month, day, hour, minute and second one byte each,
     * giving 14 hex characters; setContentStr adds two zeros. The reply is matched on "AAE1".
     */
    public void synchronizationTime(ReturnDataInterface callBack){
        SendData sendData = new SendData("E1");
        StringBuffer sb = new StringBuffer();
        String yearHex = StringHexUtils.ten2SixteenOfTwoByte(CalendarUtil.getYear());
        String monthHex = StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getMonth());
        String dayHex = StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getDay());
        String hoursHex = StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getHours());
        String minitesHex = StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getMinites());
        String secHex = StringHexUtils.ten2SixteenOfOneByte(CalendarUtil.getSec());
        sendData.setContentStr(sb.append(yearHex).append(monthHex).append(dayHex)
                .append(hoursHex).append(minitesHex).append(secHex).toString());
        this.sendCommand(sendData.getSendCmd(), callBack
                , new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return data;
                    }

                    @Override
                    public String getTopString() {
                        return "AAE1";
                    }
                });
    }

    public void closeAlarmRing(ReturnDataInterface callBack){
        // A fixed frame sent as is. Unlike closeAlarm's E0 frame, no CRC is appended.
        String data = "AAE00000000000000000FF";
        this.sendCommand(data, callBack
                , new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return data;
                    }

                    @Override
                    public String getTopString() {
                        return "AAE1";
                    }
                });
    }

    /**
     * Tag FF with empty content, which padding turns into 16 zeros. The parser returns null rather
     * than the reply text. The reply is matched on "BBFE".
     */
    public void searchAlarmSet(ReturnDataInterface<Object> callBack){
        SendData sendData = new SendData("FF");
        sendData.setContentStr("");
        this.sendCommand(sendData.getSendCmd(), callBack,
                new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return null;
                    }

                    @Override
                    public String getTopString() {
                        return "BBFE";
                    }

                });
    }


    //各参数依次换成 1 字节写入，开关状态 00：关  01：开
    public void setAlarm(int timeId,boolean isOpen,int hour,int minute,int repeat,int ringIndex,int advanceTime,int lightSwitch, ReturnDataInterface callBack){
        // Tag FD. The eight one-byte fields fill exactly 16 hex characters, so no padding is
        // added. The reply is matched on "AAFC".
        SendData sendData = new SendData("FD");
        StringBuffer sb = new StringBuffer();
        sb.append(StringHexUtils.ten2SixteenOfOneByte(timeId));
        if(isOpen){
            sb.append("01");
        }else {
            sb.append("00");
        }
        sb.append(StringHexUtils.ten2SixteenOfOneByte(hour));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(minute));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(repeat));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(ringIndex));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(advanceTime));
        sb.append(StringHexUtils.ten2SixteenOfOneByte(lightSwitch));
        sendData.setContentStr(sb.toString());
        this.sendCommand(sendData.getSendCmd(), callBack,
                new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return data;
                    }

                    @Override
                    public String getTopString() {
                        return "AAFC";
                    }

                });
    }


    /**
     * Tag FE. The content is "0" plus the decimal mode, so 3 gives "03" but 12 gives "012". The
     * same rule applies in playModeRing and setLightMode.
     */
    public void delAlarm(int mode,ReturnDataInterface<Object> callBack) {
        SendData sendData = new SendData("FE");
        StringBuffer sb = new StringBuffer();
        sb.append("0").append(mode);
        sendData.setContentStr(sb.toString());
        this.sendCommand(sendData.getSendCmd(), callBack,
                new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return null;
                    }

                    @Override
                    public String getTopString() {
                        return "BBFE";
                    }
                });
    }


    /**
     * Tag E2. The reply is matched on "BBFE", and the parser returns null.
     */
    public void playModeRing(int mode,ReturnDataInterface<Object> callBack) {
        SendData sendData = new SendData("E2");
        StringBuffer sb = new StringBuffer();
        sb.append("0").append(mode);
        sendData.setContentStr(sb.toString());
        this.sendCommand(sendData.getSendCmd(), callBack,
                new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return null;
                    }

                    @Override
                    public String getTopString() {
                        return "BBFE";
                    }
                });
    }

    /**
     * Tag F8, the same tag SetLvDong uses, but here the mode value is sent and no local field
     * changes.
     */
    public void setLightMode(int mode,ReturnDataInterface<Object> callBack) {
        SendData sendData = new SendData("F8");
        StringBuffer sb = new StringBuffer();
        sb.append("0").append(mode);
        sendData.setContentStr(sb.toString());
        this.sendCommand(sendData.getSendCmd(), callBack,
                new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return null;
                    }

                    @Override
                    public String getTopString() {
                        return "BBFE";
                    }
                });
    }
    /**
     * Tag E0 with content "00", which padding makes 16 zeros.
     */
    public void closeAlarm(ReturnDataInterface<Object> callBack) {
        SendData sendData = new SendData("E0");
        StringBuffer sb = new StringBuffer();
        sb.append("00");
        sendData.setContentStr(sb.toString());
        this.sendCommand(sendData.getSendCmd(), callBack,
                new AnalyticDataInterface() {
                    @Override
                    public String notifiUuId() {
                        return getNotifyUUID();
                    }

                    @Override
                    public Object analyticData(String data) {
                        return null;
                    }

                    @Override
                    public String getTopString() {
                        return "BBFE";
                    }
                });
    }

    /**
     * Tag F3, the same tag SetFogWorkModel uses. lightSize is sent as one byte, and no field is
     * updated.
     */
    public void setLightSize(int lightSize, ReturnDataInterface callBack){
        SendData sendData = new SendData("F3");
        String  lightSizeHex = StringHexUtils.ten2SixteenOfOneByte(lightSize);
        sendData.setContentStr(lightSizeHex);
        this.sendCommand(sendData.getSendCmd(),callBack, null);
    }


    @Override
    public void cleanObject() {
        super.cleanObject();
    }

    /**
     * updateFog follows each parsed BBF5 frame and updateLight each parsed BBF9 frame, whether the
     * frame came from analysisData or a query reply.
     */
    public interface UpdateDeviceStatus{
        void updateFog();
        void updateLight();
    }

}
