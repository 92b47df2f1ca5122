package com.evrovan.speech.framework.recognize;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.TranslationTable;
import com.evrovan.speech.framework.upload.RecordSession;

/**
 * The stored audio of a record, to be recognised.
 */
public class VoiceRecord extends RecordSession {

    protected VoiceRecord(long id) {
        super(id);
    }

    public static VoiceRecord get(long id) {
        return new VoiceRecord(id);
    }

    /**
     * True when none of its parts waits for recognition. Reads the account database.
     */
    public boolean isCompleted() {
        return !new TranslationTable(SystemHolder.getInstance().getComponent(AccountDb.class)
                .getDbHelper().getWritableDatabase(), getId()).hasPendingRecords();
    }
}
