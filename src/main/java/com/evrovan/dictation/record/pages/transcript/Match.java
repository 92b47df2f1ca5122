/*
 * Value object that ties a found range, from start to end, to the Transcript it belongs to and to
 * a source TranscriptSegment, plus a flag set at construction.
 */
package com.evrovan.dictation.record.pages.transcript;

public class Match
{
    private Transcript segment;
    private TranscriptSegment source;
    /**
     * These -1 defaults are always replaced, because the only constructor assigns both bounds.
     */
    private int start = -1;
    private int end = -1;
    private boolean flag;

    public Match(Transcript segment, TranscriptSegment source, int start, int end, boolean flag)
    {
        this.source = source;
        this.segment = segment;
        this.start = start;
        this.end = end;
        this.flag = flag;
    }

    public Transcript getSegment() {
        return segment;
    }

    public int getStart()
    {
        return start;

    }

    public TranscriptSegment getSource()
    {
        return source;
    }

    public int getEnd()
    {
        return end;
    }

}
