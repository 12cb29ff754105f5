/*
 * Checks the frame formats the app writes and the parsing of the status frames it reads. SendData
 * builds AA frames from a command byte and content, and XiangXunDevice sends them over the live
 * connection set up by Host.startConnected and routes the replies. analysisData is fed raw bytes
 * directly to show which device fields each status frame sets.
 */
package com.vellenia.aromadiffuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellenia.aromadiffuser.model.SendData;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.blelibrary.utils.StringHexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void sendDataPadsTheContentToEightBytesAndEndsWithFfAndTheCrc8() {
        // The layout can be read from the expected string: AA, command F1, content 01 padded with
        // zeros to eight bytes, FF, then a final check byte (09 here, BE for the F5 query).
        SendData on = new SendData("F1");
        on.setContentStr("01");
        assertEquals("AAF10100000000000000FF09", on.getSendCmd());
        SendData query = new SendData("F5");
        query.setContentStr("00");
        assertEquals("AAF50000000000000000FFBE", query.getSendCmd());
    }

    @Test
    public void the73FramesEndWithTheirByteSumAndBrightnessIsOneByte() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:04");
        XiangXunDevice device = Host.startConnected(diffuser).get().getXiangXunDevice();
        device.deviceFogModel(true, null);
        device.deviceSetColor("FF", "00", "00", null);
        device.Setliangdu(5, null);
        Host.idle(100);
        // The last three frames written are fog on and the red colour as 73 frames, then
        // brightness as an AA frame.
        List<String> last = diffuser.received.subList(diffuser.received.size() - 3, diffuser.received.size());
        // A 73 frame ends with the low byte of the sum of the bytes before it: 73+05+01+00+00 =
        // 79, and 73+03+FF+00+00 = 175, kept as 75. Brightness 5 is carried as the single content
        // byte 05.
        assertEquals(List.of("730501000079", "7303FF000075", "AAFB0500000000000000FF08"), last);
        assertTrue(diffuser.fogOn);
        assertEquals(255, diffuser.red);
        assertEquals(5, diffuser.brightness);
    }

    @Test
    public void statusFramesSetTheFogAndLightFields() {
        XiangXunDevice device = Host.startConnected(new Diffuser("Aroma", "C0:FF:EE:00:00:04")).get().getXiangXunDevice();
        device.sequence = 3;
        // The bytes are BB F5 01 01 2C 01 02: fog on, time 012C = 300, work mode on and model
        // "02".
        device.analysisData("", StringHexUtils.hexStr2Bytes("BBF501012C0102"));
        assertTrue(device.FogonoffStatus);
        assertEquals(300, device.SetTime);
        assertTrue(device.FogworkModelStatus);
        assertEquals("02", device.FogModelStatus);
        // In BB F9 01 FF 00 00 02 80 0A, the light is on, the mode is 02 and the brightness is 80
        // = 128. The sequence set above stays 3.
        device.analysisData("", StringHexUtils.hexStr2Bytes("BBF901FF000002800A"));
        assertTrue(device.LightswithcStatus);
        assertEquals(2, device.lightMode);
        assertEquals(128, device.brightness);
        assertEquals(3, device.sequence);
        device.analysisData("", StringHexUtils.hexStr2Bytes("BBF5000000020000"));
        assertFalse(device.FogonoffStatus);
        assertFalse(device.FogworkModelStatus);
        // A one-byte frame must be parsed without throwing.
        device.analysisData("", StringHexUtils.hexStr2Bytes("BB"));
    }

    @Test
    public void aReplyGoesToTheOldestCommandWithItsPrefixAndOthersToAnalysisData() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:04");
        diffuser.fogOn = true;
        XiangXunDevice device = Host.startConnected(diffuser).get().getXiangXunDevice();
        List<String> alarmReplies = new ArrayList<>(), first = new ArrayList<>(), second = new ArrayList<>();
        // The alarm query's callback must not be called here. The F5 replies reach the two fog
        // queries in order, so first sees the fog on and second, queued after switching off, sees
        // BBF500.
        device.searchAlarmSet(data -> alarmReplies.add("called"));
        device.<String>queryFogtStatus(first::add);
        device.SetOnOff(false, null);
        device.<String>queryFogtStatus(second::add);
        Host.idle(100);
        assertEquals(List.of(), alarmReplies);
        assertEquals(1, first.size());
        assertTrue(first.get(0).startsWith("BBF501"));
        assertTrue(second.get(0).startsWith("BBF500"));
    }
}
