/*
 * Copies the model's historical records under its data lock, then writes them as XML to the
 * model's private history file: one historical-record element per record, carrying its activity,
 * time and weight. Write errors are dropped, and the stream is closed whenever it was opened.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's records to its history file, in the format HistoryReadTask reads.
 */
final class HistoryWriteTask implements Runnable {
    final IntentActivityModel model;

    private HistoryWriteTask(IntentActivityModel model) {
        this.model = model;
    }

    HistoryWriteTask(IntentActivityModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.dataLock) {
            // The copy is taken under dataLock so the slow file write runs without holding the
            // lock, and HistoryReadTask's merge is not kept waiting on disk.
            records = new ArrayList(model.historicalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", Boolean.TRUE);
            serializer.startTag(null, "historical-records");
            for (Object item : records) {
                ComponentTimeWeight record = (ComponentTimeWeight) item;
                serializer.startTag(null, "historical-record");
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
        } finally {
            // out stays null when openFileOutput itself fails, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
