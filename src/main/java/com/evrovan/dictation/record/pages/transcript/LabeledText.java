/*
 * Mutable holder pairing a text with a boolean flag, with public fields.
 */
package com.evrovan.dictation.record.pages.transcript;

public class LabeledText {
    public String text;
    public boolean flag;

    public LabeledText(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
