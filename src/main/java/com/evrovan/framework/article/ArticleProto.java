/*
 * Defines Article, a protocol buffer message with sixteen numbered fields, and ArticleBuilder, a
 * mutable builder for it. Incoming bytes go through PARSER to the stream-reading constructor,
 * which fills each field it recognises, sets that field's presence bit, and keeps any other bytes
 * as unknown fields. Outgoing bytes come from writeTo, which writes only fields whose bit is set,
 * in field-number order, and then appends the unknown bytes. Builders gather values through
 * setters or mergeArticle and produce messages with buildUnchecked; build also rejects a message
 * missing any of fields 1 to 4. Location and title are stored as either a String or a ByteString
 * and are converted lazily, with the result cached in the same field.
 */
package com.evrovan.framework.article;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Outer holder class with no state of its own; it only scopes the Article types.
 */
public final class ArticleProto {

    /**
     * Marker interface shared by Article and its builder; it declares nothing beyond
     * MessageLiteOrBuilder.
     */
    public interface ArticleOrBuilder extends MessageLiteOrBuilder {
    }

    /**
     * Article has no setters. Its values are fixed by the parsing constructor or by
     * ArticleBuilder.buildUnchecked. Afterwards only the String or ByteString form of location and
     * title can change, and the content stays the same.
     */
    public static final class Article extends GeneratedMessageLite implements ArticleOrBuilder {
        /**
         * Field numbers as used on the wire. A tag is (number << 3) | wire type, so title's number
         * 6 with length-delimited type 2 gives tag 50, which the parsing constructor matches.
         */
        public static final int COMMENTS_FIELD_NUMBER = 11;
        public static final int DATE_FIELD_NUMBER = 2;
        public static final int FLAG_FIELD_NUMBER = 9;
        public static final int HIGHLIGHTS_FIELD_NUMBER = 10;
        public static final int LASTMODIFY_FIELD_NUMBER = 3;
        public static final int LOCATION_FIELD_NUMBER = 5;
        /**
         * Every static parse method reaches the stream-reading constructor through this parser.
         * parsePartialFrom itself does not check required fields, so its result may lack fields 1
         * to 4.
         */
        public static Parser<Article> PARSER = new AbstractParser<Article>() {
            public Article parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new Article(input, extensionRegistry);
            }
        };
        public static final int PROGRESS_FIELD_NUMBER = 13;
        public static final int RAWTAIL_FIELD_NUMBER = 15;
        public static final int RAWTRANSLATIONS_FIELD_NUMBER = 14;
        public static final int SAMPLECOUNT_FIELD_NUMBER = 4;
        public static final int STATUS_FIELD_NUMBER = 7;
        public static final int TAG_FIELD_NUMBER = 16;
        public static final int TITLE_FIELD_NUMBER = 6;
        public static final int TRANSLATIONS_FIELD_NUMBER = 8;
        public static final int TYPE_FIELD_NUMBER = 1;
        public static final int WAVE_FIELD_NUMBER = 12;
        /**
         * Shared empty message, created by the constructor that skips field setup; the static
         * block below fills its defaults. mergeArticle compares against it to skip a merge that
         * would change nothing.
         */
        private static final Article DEFAULT_INSTANCE = new Article(true);
        private static final long serialVersionUID = 0;
        /**
         * One presence bit per field, with value 2^(n-1) for field number n: 1 is type, 16 is
         * location, 32768 is tag. A clear bit means the field was never set, and writeTo and
         * getSerializedSize skip it.
         */
        private int bitField0_;
        private ByteString comments_;
        private long date_;
        private int flag_;
        private ByteString highlights_;
        private long lastModify_;
        /**
         * Holds either a String or the raw ByteString read from the wire. getLocation and
         * getLocationBytes replace it with the form they return; title_ works the same way.
         */
        private Object location_;
        /**
         * Tri-state cache for isInitialized: -1 means not yet computed, 0 means false, 1 means
         * true.
         */
        private byte memoizedIsInitialized;
        /**
         * Cached result of getSerializedSize, -1 until first computed. It is kept for the object's
         * life because no Article method changes a field's value after construction.
         */
        private int memoizedSerializedSize;
        private float progress_;
        private ByteString rawTail_;
        private ByteString rawTranslations_;
        private long sampleCount_;
        private int status_;
        private long tag_;
        private Object title_;
        private ByteString translations_;
        private int type_;
        /**
         * Bytes of fields the parser did not recognise, kept verbatim so that writeTo can append
         * them and a parse-then-write round trip keeps them.
         */
        private final ByteString unknownFields;
        private ByteString wave_;

        /**
         * Mutable accumulator for an Article. Each setter or merge sets the matching presence bit,
         * and buildUnchecked snapshots the current values into a new message. Defaults are given
         * at declaration, so the constructor's initFields call has nothing left to do.
         */
        public static final class ArticleBuilder extends GeneratedMessageLite.Builder implements ArticleOrBuilder {
            private int bitField0_;
            private ByteString comments_ = ByteString.EMPTY;
            private long date_;
            private int flag_;
            private ByteString highlights_ = ByteString.EMPTY;
            private long lastModify_;
            private Object location_ = "";
            private float progress_;
            private ByteString rawTail_ = ByteString.EMPTY;
            private ByteString rawTranslations_ = ByteString.EMPTY;
            private long sampleCount_;
            private int status_;
            private long tag_;
            private Object title_ = "";
            private ByteString translations_ = ByteString.EMPTY;
            private int type_;
            private ByteString wave_ = ByteString.EMPTY;

            private ArticleBuilder() {
                initFields();
            }

            private void initFields() {
            }

            private static ArticleBuilder create() {
                return new ArticleBuilder();
            }

            /**
             * Resets each field to its default and clears its presence bit. Each mask is the
             * complement of that field's bit, so -17 equals ~16 and clears only location's bit.
             */
            public ArticleBuilder clear() {
                super.clear();
                this.type_ = 0;
                this.bitField0_ &= -2;
                this.date_ = 0;
                this.bitField0_ &= -3;
                this.lastModify_ = 0;
                this.bitField0_ &= -5;
                this.sampleCount_ = 0;
                this.bitField0_ &= -9;
                this.location_ = "";
                this.bitField0_ &= -17;
                this.title_ = "";
                this.bitField0_ &= -33;
                this.status_ = 0;
                this.bitField0_ &= -65;
                this.translations_ = ByteString.EMPTY;
                this.bitField0_ &= -129;
                this.flag_ = 0;
                this.bitField0_ &= -257;
                this.highlights_ = ByteString.EMPTY;
                this.bitField0_ &= -513;
                this.comments_ = ByteString.EMPTY;
                this.bitField0_ &= -1025;
                this.wave_ = ByteString.EMPTY;
                this.bitField0_ &= -2049;
                this.progress_ = 0;
                this.bitField0_ &= -4097;
                this.rawTranslations_ = ByteString.EMPTY;
                this.bitField0_ &= -8193;
                this.rawTail_ = ByteString.EMPTY;
                this.bitField0_ &= -16385;
                this.tag_ = 0;
                this.bitField0_ &= -32769;
                return this;
            }

            /**
             * Copies only the fields set in other, overwriting this builder's values for those
             * fields and leaving the rest alone. For example, merging {type=1} into a builder
             * holding type=5 and date=9 gives type=1, date=9.
             */
            public ArticleBuilder mergeArticle(Article other) {
                // Identity check: the shared default has no set fields and no unknown bytes, so
                // merging it would change nothing.
                if (other != Article.getDefaultInstance()) {
                    if (other.hasType()) {
                        setType(other.getType());
                    }
                    if (other.hasDate()) {
                        setDate(other.getDate());
                    }
                    if (other.hasLastModify()) {
                        setLastModify(other.getLastModify());
                    }
                    if (other.hasSampleCount()) {
                        setSampleCount(other.getSampleCount());
                    }
                    // Location and title are copied in their stored form, String or ByteString, so
                    // a merge does no UTF-8 decoding or encoding.
                    if (other.hasLocation()) {
                        this.bitField0_ |= 16;
                        this.location_ = other.location_;
                    }
                    if (other.hasTitle()) {
                        this.bitField0_ |= 32;
                        this.title_ = other.title_;
                    }
                    if (other.hasStatus()) {
                        setStatus(other.getStatus());
                    }
                    if (other.hasTranslations()) {
                        setTranslations(other.getTranslations());
                    }
                    if (other.hasFlag()) {
                        setFlag(other.getFlag());
                    }
                    if (other.hasHighlights()) {
                        setHighlights(other.getHighlights());
                    }
                    if (other.hasComments()) {
                        setComments(other.getComments());
                    }
                    if (other.hasWave()) {
                        setWave(other.getWave());
                    }
                    if (other.hasProgress()) {
                        setProgress(other.getProgress());
                    }
                    if (other.hasRawTranslations()) {
                        setRawTranslations(other.getRawTranslations());
                    }
                    if (other.hasRawTail()) {
                        setRawTail(other.getRawTail());
                    }
                    if (other.hasTag()) {
                        setTag(other.getTag());
                    }
                    // Unknown bytes are appended rather than replaced, so bytes kept from both
                    // sides reach the built message.
                    setUnknownFields(getUnknownFields().concat(other.unknownFields));
                }
                return this;
            }

            /**
             * Builds without checking required fields. Every value is copied even when its bit is
             * clear, which only carries over defaults, while the result's bitField0_ gets only the
             * bits set here. The builder keeps its state afterwards, so it can be changed and
             * built again.
             */
            public Article buildUnchecked() {
                Article result = new Article(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                // This first check assigns instead of ORing because to_bitField0_ is still 0 at
                // this point.
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.type_ = this.type_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.date_ = this.date_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.lastModify_ = this.lastModify_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }
                result.sampleCount_ = this.sampleCount_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }
                result.location_ = this.location_;
                if ((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }
                result.title_ = this.title_;
                if ((from_bitField0_ & 64) == 64) {
                    to_bitField0_ |= 64;
                }
                result.status_ = this.status_;
                if ((from_bitField0_ & 128) == 128) {
                    to_bitField0_ |= 128;
                }
                result.translations_ = this.translations_;
                if ((from_bitField0_ & 256) == 256) {
                    to_bitField0_ |= 256;
                }
                result.flag_ = this.flag_;
                if ((from_bitField0_ & 512) == 512) {
                    to_bitField0_ |= 512;
                }
                result.highlights_ = this.highlights_;
                if ((from_bitField0_ & 1024) == 1024) {
                    to_bitField0_ |= 1024;
                }
                result.comments_ = this.comments_;
                if ((from_bitField0_ & 2048) == 2048) {
                    to_bitField0_ |= 2048;
                }
                result.wave_ = this.wave_;
                if ((from_bitField0_ & 4096) == 4096) {
                    to_bitField0_ |= 4096;
                }
                result.progress_ = this.progress_;
                if ((from_bitField0_ & 8192) == 8192) {
                    to_bitField0_ |= 8192;
                }
                result.rawTranslations_ = this.rawTranslations_;
                if ((from_bitField0_ & 16384) == 16384) {
                    to_bitField0_ |= 16384;
                }
                result.rawTail_ = this.rawTail_;
                if ((from_bitField0_ & 32768) == 32768) {
                    to_bitField0_ |= 32768;
                }
                result.tag_ = this.tag_;
                result.bitField0_ = to_bitField0_;
                return result;
            }

            /**
             * Copies by building a partial message and merging it into a fresh builder. Because
             * mergeArticle copies only set fields, the presence bits carry over exactly, along
             * with the unknown bytes.
             */
            public ArticleBuilder clone() {
                return create().mergeArticle(buildUnchecked());
            }

            public boolean hasType() {
                return (this.bitField0_ & 1) == 1;
            }

            public ArticleBuilder setType(int value) {
                this.bitField0_ |= 1;
                this.type_ = value;
                return this;
            }

            public boolean hasDate() {
                return (this.bitField0_ & 2) == 2;
            }

            public ArticleBuilder setDate(long value) {
                this.bitField0_ |= 2;
                this.date_ = value;
                return this;
            }

            public boolean hasLastModify() {
                return (this.bitField0_ & 4) == 4;
            }

            public ArticleBuilder setLastModify(long value) {
                this.bitField0_ |= 4;
                this.lastModify_ = value;
                return this;
            }

            public boolean hasSampleCount() {
                return (this.bitField0_ & 8) == 8;
            }

            public ArticleBuilder setSampleCount(long value) {
                this.bitField0_ |= 8;
                this.sampleCount_ = value;
                return this;
            }

            /**
             * A null value throws NullPointerException before the bit is touched, so a failed call
             * leaves the builder unchanged; the ByteString setters below follow the same rule.
             */
            public ArticleBuilder setLocation(String value) {
                if (value != null) {
                    this.bitField0_ |= 16;
                    this.location_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setTitle(String value) {
                if (value != null) {
                    this.bitField0_ |= 32;
                    this.title_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setStatus(int value) {
                this.bitField0_ |= 64;
                this.status_ = value;
                return this;
            }

            public ArticleBuilder setTranslations(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 128;
                    this.translations_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setFlag(int value) {
                this.bitField0_ |= 256;
                this.flag_ = value;
                return this;
            }

            public ArticleBuilder setHighlights(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 512;
                    this.highlights_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setComments(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 1024;
                    this.comments_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setWave(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 2048;
                    this.wave_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setProgress(float value) {
                this.bitField0_ |= 4096;
                this.progress_ = value;
                return this;
            }

            public ArticleBuilder setRawTranslations(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 8192;
                    this.rawTranslations_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setRawTail(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 16384;
                    this.rawTail_ = value;
                    return this;
                }
                throw new NullPointerException();
            }

            public ArticleBuilder setTag(long value) {
                this.bitField0_ |= 32768;
                this.tag_ = value;
                return this;
            }

            /**
             * Takes any message but casts it to Article, so a message of another type throws
             * ClassCastException.
             */
            public ArticleBuilder mergeFrom(GeneratedMessageLite other) {
                return mergeArticle((Article) other);
            }

            /**
             * Checked on every call rather than cached as in the message. It is true only when
             * type, date, lastModify and sampleCount (fields 1 to 4) are all set.
             */
            public final boolean isInitialized() {
                return hasType() && hasDate() && hasLastModify() && hasSampleCount();
            }

            /**
             * Parses into a separate Article and then merges it, so fields read from the stream
             * overwrite only those fields in the builder. If a parse error carries no unfinished
             * message, nothing is merged.
             */
            public ArticleBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                Article articleParsedMessage = null;
                try {
                    articleParsedMessage = Article.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Merge whatever was read before the failure, then rethrow
                    articleParsedMessage = (Article) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (articleParsedMessage != null) {
                        mergeArticle(articleParsedMessage);
                    }
                }
                return this;
            }

            /**
             * Throws UninitializedMessageException when any of fields 1 to 4 is unset;
             * buildPartial skips that check.
             */
            public Article build() {
                return buildChecked();
            }

            public Article buildPartial() {
                return buildUnchecked();
            }

            /**
             * The check runs on the built message, whose isInitialized caches its verdict in that
             * result.
             */
            public Article buildChecked() {
                Article result = buildUnchecked();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public Article getDefaultInstanceForType() {
                return Article.getDefaultInstance();
            }
        }

        static {
            // This runs after DEFAULT_INSTANCE is created, because static initialisers run in
            // textual order. Without it, the default's location_ and title_ would stay null and
            // getLocation would throw NullPointerException.
            DEFAULT_INSTANCE.initFields();
        }

        /**
         * Reads tag and value pairs until the stream ends, recording each known field's value and
         * presence bit. A field repeated in the input keeps the last value read.
         */
        private Article(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
            // Defaults are set first, so fields absent from the input read as 0, an empty string
            // or empty bytes.
            initFields();
            // Unknown fields are re-encoded into this in-memory buffer as they are met.
            ByteString.Output unknownFieldsBuilder = ByteString.newOutput();
            CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsBuilder);
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at end of input. Each case value is (field number << 3) |
                    // wire type: 8 is field 1 as a varint, 42 is field 5 length-delimited (5*8+2),
                    // and 109 is field 13 as fixed 32-bit (13*8+5).
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.type_ = input.readInt32();
                            break;
                        case 16:
                            this.bitField0_ |= 2;
                            this.date_ = input.readInt64();
                            break;
                        case 24:
                            this.bitField0_ |= 4;
                            this.lastModify_ = input.readInt64();
                            break;
                        case 32:
                            this.bitField0_ |= 8;
                            this.sampleCount_ = input.readInt64();
                            break;
                        // Location bytes are stored undecoded; getLocation converts them to a
                        // String on first read.
                        case 42: {
                            ByteString bytes = input.readBytes();
                            this.bitField0_ |= 16;
                            this.location_ = bytes;
                            break;
                        }
                        case 50: {
                            ByteString bytes = input.readBytes();
                            this.bitField0_ |= 32;
                            this.title_ = bytes;
                            break;
                        }
                        case 56:
                            this.bitField0_ |= 64;
                            this.status_ = input.readInt32();
                            break;
                        case 66:
                            this.bitField0_ |= 128;
                            this.translations_ = input.readBytes();
                            break;
                        case 72:
                            this.bitField0_ |= 256;
                            this.flag_ = input.readInt32();
                            break;
                        case 82:
                            this.bitField0_ |= 512;
                            this.highlights_ = input.readBytes();
                            break;
                        case 90:
                            this.bitField0_ |= 1024;
                            this.comments_ = input.readBytes();
                            break;
                        case 98:
                            this.bitField0_ |= 2048;
                            this.wave_ = input.readBytes();
                            break;
                        case 109:
                            this.bitField0_ |= 4096;
                            this.progress_ = input.readFloat();
                            break;
                        case 114:
                            this.bitField0_ |= 8192;
                            this.rawTranslations_ = input.readBytes();
                            break;
                        case 122:
                            this.bitField0_ |= 16384;
                            this.rawTail_ = input.readBytes();
                            break;
                        // Field 16's tag is 16*8+0 = 128, which is above 127, the largest one-byte
                        // varint, so it takes two bytes on the wire; readTag returns the decoded
                        // 128.
                        case 128:
                            this.bitField0_ |= 32768;
                            this.tag_ = input.readInt64();
                            break;
                        // Any other tag, including a known field number with an unexpected wire
                        // type such as field 1 as type 2 (tag 10), goes to parseUnknownField,
                        // which copies it into the unknown buffer. A false return stops parsing.
                        default:
                            if (parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                                break;
                            }
                            done = true;
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches this partly filled message so that callers such as the builder's
                // mergeFrom can keep what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e2) {
                // Other I/O failures are rewrapped the same way, so callers only ever see
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
            } finally {
                // The unknown bytes are captured even when parsing fails, so an unfinished message
                // still carries them.
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException e3) {
                } finally {
                    this.unknownFields = unknownFieldsBuilder.toByteString();
                }
                // Called on success and failure alike, after unknownFields has been set.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used by buildUnchecked, which then fills the fields and presence bits directly; the
         * unknown bytes come from the builder.
         */
        private Article(GeneratedMessageLite.Builder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only for the shared default; its field defaults are filled by the static block, not
         * here.
         */
        private Article(boolean noInit) {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
            this.unknownFields = ByteString.EMPTY;
        }

        public Parser<Article> getParserForType() {
            return PARSER;
        }

        /**
         * Returns the same instance every time. All its presence bits are clear, so every has
         * method answers false.
         */
        public static Article getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public Article getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public boolean hasType() {
            return (this.bitField0_ & 1) == 1;
        }

        /**
         * Returns 0 when type is unset; use hasType to tell an unset field from an explicit 0. The
         * other getters follow the same rule with their own defaults.
         */
        public int getType() {
            return this.type_;
        }

        public boolean hasDate() {
            return (this.bitField0_ & 2) == 2;
        }

        public long getDate() {
            return this.date_;
        }

        public boolean hasLastModify() {
            return (this.bitField0_ & 4) == 4;
        }

        public long getLastModify() {
            return this.lastModify_;
        }

        public boolean hasSampleCount() {
            return (this.bitField0_ & 8) == 8;
        }

        public long getSampleCount() {
            return this.sampleCount_;
        }

        public boolean hasLocation() {
            return (this.bitField0_ & 16) == 16;
        }

        /**
         * Decodes stored bytes on the first call and caches the String in location_, but only when
         * the bytes are valid UTF-8. Otherwise each call decodes again, and location_ keeps the
         * original bytes so writeTo sends them back unchanged.
         */
        public String getLocation() {
            Object ref = this.location_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (!bs.isValidUtf8()) {
                return s;
            }
            this.location_ = s;
            return s;
        }

        /**
         * Reverse of getLocation: encodes a stored String once and caches the ByteString, so
         * repeated serialisation does not encode it again.
         */
        public ByteString getLocationBytes() {
            Object ref = this.location_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.location_ = b;
            return b;
        }

        public boolean hasTitle() {
            return (this.bitField0_ & 32) == 32;
        }

        /**
         * Follows the same lazy decode-and-cache rule as getLocation, applied to title_.
         */
        public String getTitle() {
            Object ref = this.title_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (!bs.isValidUtf8()) {
                return s;
            }
            this.title_ = s;
            return s;
        }

        public ByteString getTitleBytes() {
            Object ref = this.title_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.title_ = b;
            return b;
        }

        public boolean hasStatus() {
            return (this.bitField0_ & 64) == 64;
        }

        public int getStatus() {
            return this.status_;
        }

        public boolean hasTranslations() {
            return (this.bitField0_ & 128) == 128;
        }

        public ByteString getTranslations() {
            return this.translations_;
        }

        public boolean hasFlag() {
            return (this.bitField0_ & 256) == 256;
        }

        public int getFlag() {
            return this.flag_;
        }

        public boolean hasHighlights() {
            return (this.bitField0_ & 512) == 512;
        }

        public ByteString getHighlights() {
            return this.highlights_;
        }

        public boolean hasComments() {
            return (this.bitField0_ & 1024) == 1024;
        }

        public ByteString getComments() {
            return this.comments_;
        }

        public boolean hasWave() {
            return (this.bitField0_ & 2048) == 2048;
        }

        public ByteString getWave() {
            return this.wave_;
        }

        public boolean hasProgress() {
            return (this.bitField0_ & 4096) == 4096;
        }

        public float getProgress() {
            return this.progress_;
        }

        public boolean hasRawTranslations() {
            return (this.bitField0_ & 8192) == 8192;
        }

        public ByteString getRawTranslations() {
            return this.rawTranslations_;
        }

        public boolean hasRawTail() {
            return (this.bitField0_ & 16384) == 16384;
        }

        public ByteString getRawTail() {
            return this.rawTail_;
        }

        public boolean hasTag() {
            return (this.bitField0_ & 32768) == 32768;
        }

        public long getTag() {
            return this.tag_;
        }

        private void initFields() {
            this.type_ = 0;
            this.date_ = 0;
            this.lastModify_ = 0;
            this.sampleCount_ = 0;
            this.location_ = "";
            this.title_ = "";
            this.status_ = 0;
            this.translations_ = ByteString.EMPTY;
            this.flag_ = 0;
            this.highlights_ = ByteString.EMPTY;
            this.comments_ = ByteString.EMPTY;
            this.wave_ = ByteString.EMPTY;
            this.progress_ = 0;
            this.rawTranslations_ = ByteString.EMPTY;
            this.rawTail_ = ByteString.EMPTY;
            this.tag_ = 0;
        }

        /**
         * The verdict is computed once and cached in memoizedIsInitialized; later calls return the
         * cached value. Only these four fields are required, and the first missing one decides the
         * answer.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == (byte) 1) {
                return true;
            }
            if (isInitialized == (byte) 0) {
                return false;
            }
            if (!hasType()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasDate()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasLastModify()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (hasSampleCount()) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            }
        }

        /**
         * Writes each set field in field-number order, skipping unset ones, then appends the kept
         * unknown bytes unchanged.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            // Computing the size first also converts location and title to their ByteString form,
            // which the writes below then reuse.
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeInt64(2, this.date_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeInt64(3, this.lastModify_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeInt64(4, this.sampleCount_);
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeBytes(5, getLocationBytes());
            }
            if ((this.bitField0_ & 32) == 32) {
                output.writeBytes(6, getTitleBytes());
            }
            if ((this.bitField0_ & 64) == 64) {
                output.writeInt32(7, this.status_);
            }
            if ((this.bitField0_ & 128) == 128) {
                output.writeBytes(8, this.translations_);
            }
            if ((this.bitField0_ & 256) == 256) {
                output.writeInt32(9, this.flag_);
            }
            if ((this.bitField0_ & 512) == 512) {
                output.writeBytes(10, this.highlights_);
            }
            if ((this.bitField0_ & 1024) == 1024) {
                output.writeBytes(11, this.comments_);
            }
            if ((this.bitField0_ & 2048) == 2048) {
                output.writeBytes(12, this.wave_);
            }
            if ((this.bitField0_ & 4096) == 4096) {
                output.writeFloat(13, this.progress_);
            }
            if ((this.bitField0_ & 8192) == 8192) {
                output.writeBytes(14, this.rawTranslations_);
            }
            if ((this.bitField0_ & 16384) == 16384) {
                output.writeBytes(15, this.rawTail_);
            }
            if ((this.bitField0_ & 32768) == 32768) {
                output.writeInt64(16, this.tag_);
            }
            output.writeRawBytes(this.unknownFields);
        }

        /**
         * Adds up the encoded size of each set field plus the unknown bytes, then caches the
         * total. For example, type 3 alone costs 2 bytes (tag byte 8 and value byte 3). A title of
         * "abc" costs 5 (tag, length 3, three bytes). Tag 5 costs 3, because field 16 needs a
         * two-byte tag.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField0_ & 1) == 1) {
                // A negative int32 value is sign-extended to 64 bits and takes ten value bytes.
                size2 = 0 + CodedOutputStream.computeInt32Size(1, this.type_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size2 += CodedOutputStream.computeInt64Size(2, this.date_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size2 += CodedOutputStream.computeInt64Size(3, this.lastModify_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size2 += CodedOutputStream.computeInt64Size(4, this.sampleCount_);
            }
            if ((this.bitField0_ & 16) == 16) {
                size2 += CodedOutputStream.computeBytesSize(5, getLocationBytes());
            }
            if ((this.bitField0_ & 32) == 32) {
                size2 += CodedOutputStream.computeBytesSize(6, getTitleBytes());
            }
            if ((this.bitField0_ & 64) == 64) {
                size2 += CodedOutputStream.computeInt32Size(7, this.status_);
            }
            if ((this.bitField0_ & 128) == 128) {
                size2 += CodedOutputStream.computeBytesSize(8, this.translations_);
            }
            if ((this.bitField0_ & 256) == 256) {
                size2 += CodedOutputStream.computeInt32Size(9, this.flag_);
            }
            if ((this.bitField0_ & 512) == 512) {
                size2 += CodedOutputStream.computeBytesSize(10, this.highlights_);
            }
            if ((this.bitField0_ & 1024) == 1024) {
                size2 += CodedOutputStream.computeBytesSize(11, this.comments_);
            }
            if ((this.bitField0_ & 2048) == 2048) {
                size2 += CodedOutputStream.computeBytesSize(12, this.wave_);
            }
            if ((this.bitField0_ & 4096) == 4096) {
                size2 += CodedOutputStream.computeFloatSize(13, this.progress_);
            }
            if ((this.bitField0_ & 8192) == 8192) {
                size2 += CodedOutputStream.computeBytesSize(14, this.rawTranslations_);
            }
            if ((this.bitField0_ & 16384) == 16384) {
                size2 += CodedOutputStream.computeBytesSize(15, this.rawTail_);
            }
            if ((this.bitField0_ & 32768) == 32768) {
                size2 += CodedOutputStream.computeInt64Size(16, this.tag_);
            }
            // Unknown bytes are counted at their raw length because writeTo copies them out
            // unchanged.
            size = size2 + this.unknownFields.size();
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Hands Java serialization to the replacement object supplied by GeneratedMessageLite.
         */
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses a complete message and, unlike parsePartialFrom, throws
         * InvalidProtocolBufferException if any of fields 1 to 4 is missing. The overloads below
         * differ only in input type and extension registry.
         */
        public static Article parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Article parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Article parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Article parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Article parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static Article parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then that many bytes, so several messages can
         * follow one another in one stream.
         */
        public static Article parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static Article parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static Article parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static Article parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Each call returns a fresh builder with every field unset.
         */
        public static ArticleBuilder newBuilder() {
            return ArticleBuilder.create();
        }

        public ArticleBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts a builder holding the prototype's set fields and unknown bytes; given the default
         * instance, it returns an empty builder.
         */
        public static ArticleBuilder newBuilder(Article prototype) {
            return newBuilder().mergeArticle(prototype);
        }

        /**
         * Returns a separate builder, so changing it leaves this message untouched.
         */
        public ArticleBuilder toBuilder() {
            return newBuilder(this);
        }
    }
}
