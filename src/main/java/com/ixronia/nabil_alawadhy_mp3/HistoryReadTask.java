package com.ixronia.nabil_alawadhy_mp3;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file into its records, then has the model trimmed and re-sorted on
 * the handler thread.
 */
final class HistoryReadTask implements Runnable {
    final IntentActivityModel model;

    private HistoryReadTask(IntentActivityModel model) {
        this.model = model;
    }

    HistoryReadTask(IntentActivityModel model, byte unused) {
        this(model);
    }

    /**
     * Records of the file are older than those added since the model was made, so they go first.
     * A missing file leaves the history as it is; a damaged one keeps the records read before
     * the damage.
     */
    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException e) {
            // Nothing to merge, and no refresh is posted.
            return;
        }
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    // A malformed time or weight ends the read at that record. Records read before
                    // it are kept.
                    records.add(new ComponentTimeWeight(parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        // Records already in memory go after those from the file. contains relies on equals, so a
        // record read from the file is not added twice.
        synchronized (model.dataLock) {
            for (Object record : model.historicalRecords) {
                if (!records.contains(record)) {
                    records.add(record);
                }
            }
            model.historicalRecords.clear();
            model.historicalRecords.addAll(records);
            model.historyChanged = true;
        }
        // Posted so the model is trimmed and re-sorted on the handler thread, not on this one.
        model.handler.post(new RefreshPlayerRunnable(this));
    }
}
