/*
 * Checks ZnkfJsonParser's static parsers on hand-written JSON: the data-or-message reply, remote
 * file info, title config and suggestion lists.
 */
package net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.RemoteFileInfo;
import model.TitleConfig;

@RunWith(RobolectricTestRunner.class)
public class ZnkfJsonParserTest {

    @Test
    public void dataOrMsgGivesDataOnSuccessElseTheMessage() {
        // Code 0 returns data, any other code returns msg, and text that is not JSON gives an
        // empty string.
        assertEquals("http://h/u.png", ZnkfJsonParser.parseDataOrMsg("{\"code\":0,\"data\":\"http://h/u.png\",\"msg\":\"ok\"}"));
        assertEquals("too large", ZnkfJsonParser.parseDataOrMsg("{\"code\":2,\"data\":\"x\",\"msg\":\"too large\"}"));
        assertEquals("", ZnkfJsonParser.parseDataOrMsg("not json"));
    }

    @Test
    public void fileInfoGivesNameSizeAndDottedSuffix() {
        // 1572864 bytes is 1.5 × 1048576, shown as 1.5MB. The suffix is taken from the last dot,
        // so the inner dot in the name does not count.
        RemoteFileInfo info = ZnkfJsonParser.parseFileInfo(
                "{\"data\":{\"fileOriginalName\":\"report.2024.pdf\",\"fileLength\":\"1572864\"}}");
        assertEquals("report.2024.pdf", info.getFileName());
        assertEquals("1.5MB", info.getFileSize());
        assertEquals(".pdf", info.getSuffix());
    }

    @Test
    public void protocolRelativeUrlsGetHttpsAndGifTitleComesFirst() {
        TitleConfig config = ZnkfJsonParser.parseTitleConfig("{\"code\":0,\"data\":{\"title\":\"t\","
                + "\"headicon\":\"//img.test/head.png\",\"picTitle\":\"//img.test/t.png\",\"gifTitle\":\"//img.test/t.gif\"}}");
        // A leading // gets https: in front. When both picTitle and gifTitle are present, the gif
        // is used, and an absent question list parses as empty rather than null.
        assertEquals("https://img.test/head.png", config.getIconUrl());
        assertEquals("https://img.test/t.gif", config.getImageUrl());
        assertEquals(0, config.getRecommendQuestions().size());
    }

    @Test
    public void atMostThreeSuggestionsAreKept() {
        // Five entries, q0 to q4, are built; only the first three are kept, in order, so the third
        // one kept is q2.
        StringBuilder json = new StringBuilder("{\"errorCode\":0,\"data\":[");
        for (int i = 0; i < 5; i++) {
            json.append(i > 0 ? "," : "").append("{\"lenovoText\":\"q").append(i).append("\",\"score\":1}");
        }
        json.append("]}");
        assertEquals(3, ZnkfJsonParser.parseLenovoResults(json.toString()).size());
        assertEquals("q2", ZnkfJsonParser.parseLenovoResults(json.toString()).get(2).getText());
    }
}
