/*
 * Defines CacheEntry, a protobuf-lite message with an int key (field 1), a long len (field 2) and
 * a bytes content (field 3), along with its parser and builder. Incoming bytes go through the
 * static parseFrom methods to PARSER and then to the wire-reading constructor. Outgoing bytes come
 * from writeTo, whose size is cached by getSerializedSize. A builder stores values and presence
 * bits and copies them into a new message in buildPartialInternal. Messages lacking len or content
 * are rejected by buildChecked and by the parser's required-field check. Each object tracks
 * presence in bitField0: bit 1 for key, 2 for len, 4 for content.
 */
package com.evrovan.framework.cache.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Serves only as a holder for the nested message, builder and interface, and has no state of its
 * own.
 */
public final class CacheProto {

    public static final class CacheEntry extends GeneratedMessageLite implements CacheEntryOrBuilder {
        public static final int CONTENT_FIELD_NUMBER = 3;
        public static final int KEY_FIELD_NUMBER = 1;
        public static final int LEN_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0;
        /**
         * parsePartialFrom does not check required fields, but AbstractParser's parseFrom methods
         * then call isInitialized and throw InvalidProtocolBufferException when len or content is
         * absent.
         */
        public static Parser<CacheEntry> PARSER = new AbstractParser() {
            public CacheProto.CacheEntry parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new CacheProto.CacheEntry(input, extensionRegistry);
            }
        };
        /**
         * Shared empty message built with the no-op constructor; the static block below gives it
         * 0, 0 and empty content, and mergeEntry recognises it by identity.
         */
        private static final CacheProto.CacheEntry defaultInstance=new CacheProto.CacheEntry(true);
        /**
         * Presence bits: a field's bit is set only when it was read from the wire or copied from a
         * builder where it was set, so a value of 0 can be told apart from an absent field.
         */
        private int bitField0;
        private int key;
        private long len;
        private ByteString content;
        /**
         * Bytes of any tags this class does not recognise, kept so that writeTo can emit them
         * again unchanged.
         */
        private final ByteString unknownFields;
        /**
         * Cache of isInitialized: -1 not yet computed, 0 false, 1 true.
         */
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            defaultInstance.initFields();
        }

        /**
         * Used only for defaultInstance; it skips initFields so the static block can run it once
         * the instance exists.
         */
        private CacheEntry(boolean noInit) {
            this.unknownFields = ByteString.EMPTY;
        }

        public static CacheProto.CacheEntry getDefaultInstance() {
            return defaultInstance;
        }

        public CacheProto.CacheEntry getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Leaves the fields unset; buildPartialInternal fills them and bitField0 right after this
         * call.
         */
        private CacheEntry(GeneratedMessageLite.Builder builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        // Reads the fields from the wire; unrecognised tags are kept in unknownFields.
        private CacheEntry(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Runs first so that absent fields read as 0, 0L and ByteString.EMPTY rather than
            // leaving content null.
            this.initFields();
            boolean done = false;
            ByteString.Output unknownFieldsOutput = ByteString.newOutput();
            CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);

            try {
                while(!done) {
                    // A tag is field number shifted left by three, ORed with the wire type;
                    // readTag returns 0 at the end of input, which ends the loop.
                    int tag = input.readTag();
                    switch(tag) {
                    case 0:
                        done = true;
                        break;
                    // 8 is field 1 with wire type 0 (varint), and 16 below is field 2 with the
                    // same type.
                    case 8:
                        this.bitField0 |= 1;
                        this.key = input.readInt32();
                        break;
                    case 16:
                        this.bitField0 |= 2;
                        this.len = input.readInt64();
                        break;
                    // 26 is field 3 with wire type 2 (length-delimited), i.e. (3 << 3) | 2.
                    case 26:
                        this.bitField0 |= 4;
                        this.content = input.readBytes();
                        break;
                    default:
                        // parseUnknownField copies the tag and its value into the unknown-field
                        // stream and returns false on an end-group tag, which stops parsing.
                        if (!this.parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this partly filled message lets CacheEntryBuilder.mergeFrom recover
                // whatever fields were read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
            } finally {
                // Runs on success and failure alike, so a partial message handed out through the
                // exception still carries the unknown bytes read so far.
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException e) {
                    ;
                } finally {
                    this.unknownFields = unknownFieldsOutput.toByteString();
                }

                this.makeExtensionsImmutable();
            }
        }

        public Parser<CacheProto.CacheEntry> getParserForType() {
            return PARSER;
        }

        public boolean hasKey() {
            return (this.bitField0 & 1) == 1;
        }

        public int getKey() {
            return this.key;
        }

        public boolean hasLen() {
            return (this.bitField0 & 2) == 2;
        }

        public long getLen() {
            return this.len;
        }

        public boolean hasContent() {
            return (this.bitField0 & 4) == 4;
        }

        public ByteString getContent() {
            return this.content;
        }

        private void initFields() {
            this.key = 0;
            this.len = 0L;
            this.content = ByteString.EMPTY;
        }

        /**
         * Only len and content are required; key may be absent and the message is still valid.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else if (!this.hasLen()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!this.hasContent()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            // Fills the size cache before writing; the bytes written don't depend on the returned
            // value.
            this.getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeInt32(1, this.key);
            }

            if ((this.bitField0 & 2) == 2) {
                output.writeInt64(2, this.len);
            }

            if ((this.bitField0 & 4) == 4) {
                output.writeBytes(3, this.content);
            }

            // Unknown fields go after the known ones, so a parse-then-write round trip keeps them.
            output.writeRawBytes(this.unknownFields);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            // The cache holds because a message's fields are not changed once it is handed out,
            // and buildPartialInternal sets them before any size call.
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0 & 1) == 1) {
                    // Example: key 0, len 100 and 10 content bytes give 2 + 2 + 12 = 16 bytes (tag
                    // byte, varint or length byte, then data); a negative key takes 10 varint
                    // bytes plus its tag.
                    size += CodedOutputStream.computeInt32Size(1, this.key);
                }

                if ((this.bitField0 & 2) == 2) {
                    size += CodedOutputStream.computeInt64Size(2, this.len);
                }

                if ((this.bitField0 & 4) == 4) {
                    size += CodedOutputStream.computeBytesSize(3, this.content);
                }

                size += this.unknownFields.size();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        /**
         * Hands Java serialization the form defined by GeneratedMessageLite instead of this
         * object's fields.
         */
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static CacheProto.CacheEntry parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CacheProto.CacheEntry parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CacheProto.CacheEntry parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CacheProto.CacheEntry parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CacheProto.CacheEntry parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static CacheProto.CacheEntry parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first, then exactly that many bytes as one message.
         */
        public static CacheProto.CacheEntry parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static CacheProto.CacheEntry parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static CacheProto.CacheEntry parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static CacheProto.CacheEntry parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static CacheProto.CacheEntry.CacheEntryBuilder newBuilder() {
            return CacheProto.CacheEntry.CacheEntryBuilder.create();
        }

        public CacheProto.CacheEntry.CacheEntryBuilder newBuilderForType() {
            return newBuilder();
        }

        public static CacheProto.CacheEntry.CacheEntryBuilder newBuilder(CacheProto.CacheEntry prototype) {
            // Starts a fresh builder and copies only the fields the prototype has set, plus its
            // unknown fields.
            return newBuilder().mergeEntry(prototype);
        }

        public CacheProto.CacheEntry.CacheEntryBuilder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable counterpart of CacheEntry with its own presence bits; reuse after build keeps
         * the same values.
         */
        public static final class CacheEntryBuilder extends GeneratedMessageLite.Builder implements CacheProto.CacheEntryOrBuilder {
            private int bitField0;
            private int key;
            private long len;
            private ByteString content;

            @Override
            public MessageLite build() {
                return this.buildChecked();
            }

            @Override
            public MessageLite buildPartial() {
                return this.buildPartialInternal();
            }

            @Override
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                return this.mergeEntry((CacheProto.CacheEntry) message);
            }

            private CacheEntryBuilder() {
                // Keeps content non-null, so a built message never holds a null content even when
                // it was never set.
                this.content = ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
            }

            private static CacheProto.CacheEntry.CacheEntryBuilder create() {
                return new CacheProto.CacheEntry.CacheEntryBuilder();
            }

            public CacheProto.CacheEntry.CacheEntryBuilder clear() {
                super.clear();
                this.key = 0;
                // -2, -3 and -5 are ~1, ~2 and ~4, each clearing one presence bit after its value
                // is reset.
                this.bitField0 &= -2;
                this.len = 0L;
                this.bitField0 &= -3;
                this.content = ByteString.EMPTY;
                this.bitField0 &= -5;
                return this;
            }

            public CacheProto.CacheEntry.CacheEntryBuilder clone() {
                // Snapshots the current state as a partial message and merges it into a new
                // builder, so the copy shares no mutable state with this one.
                return create().mergeEntry(this.buildPartialInternal());
            }

            public CacheProto.CacheEntry getDefaultInstanceForType() {
                return CacheProto.CacheEntry.getDefaultInstance();
            }

            public CacheProto.CacheEntry buildChecked() {
                CacheProto.CacheEntry result = this.buildPartialInternal();
                // Example: a builder with only setKey(0) has bit 1 set but not bits 2 and 4, so
                // this throws UninitializedMessageException.
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public CacheProto.CacheEntry buildPartialInternal() {
                // Values are copied whether or not they are set; only the has-bits decide which
                // fields writeTo emits and which has methods report true.
                CacheProto.CacheEntry result = new CacheProto.CacheEntry(this);
                int fromBitField0 = this.bitField0;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 = 1;
                }

                result.key = this.key;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }

                result.len = this.len;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }

                result.content = this.content;
                result.bitField0 = toBitField0;
                return result;
            }

            public CacheProto.CacheEntry.CacheEntryBuilder mergeEntry(CacheProto.CacheEntry other) {
                // Merging the shared empty instance would change nothing, so it is skipped.
                if (other != CacheProto.CacheEntry.getDefaultInstance()) {
                    if (other.hasKey()) {
                        this.setKey(other.getKey());
                    }

                    if (other.hasLen()) {
                        this.setLen(other.getLen());
                    }

                    if (other.hasContent()) {
                        this.setContent(other.getContent());
                    }

                    // Unknown fields accumulate, so merging two messages keeps both sets of
                    // unrecognised bytes in order.
                    this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
                }

                return this;
            }

            public final boolean isInitialized() {
                // Checks the same len and content bits as CacheEntry.isInitialized, on the
                // builder's own state.
                return this.hasLen2() && this.hasContent2();
            }

            public CacheProto.CacheEntry.CacheEntryBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                CacheProto.CacheEntry parsedMessage = null;

                try {
                    // A partial parse, so missing required fields don't throw here.
                    parsedMessage = CacheProto.CacheEntry.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (CacheProto.CacheEntry)e.getUnfinishedMessage();
                    throw e;
                } finally {
                    // On a parse failure the fields read before it are still merged before the
                    // exception propagates.
                    if (parsedMessage != null) {
                        this.mergeEntry(parsedMessage);
                    }

                }

                return this;
            }

            public CacheProto.CacheEntry.CacheEntryBuilder setKey(int value) {
                this.bitField0 |= 1;
                this.key = value;
                return this;
            }

            public boolean hasLen2() {
                return (this.bitField0 & 2) == 2;
            }

            public CacheProto.CacheEntry.CacheEntryBuilder setLen(long value) {
                this.bitField0 |= 2;
                this.len = value;
                return this;
            }

            public boolean hasContent2() {
                return (this.bitField0 & 4) == 4;
            }

            public CacheProto.CacheEntry.CacheEntryBuilder setContent(ByteString value) {
                // Rejecting null here keeps the invariant that content is never null.
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0 |= 4;
                    this.content = value;
                    return this;
                }
            }
        }
    }

    /**
     * Declares no accessors; the getters live only on CacheEntry.
     */
    public interface CacheEntryOrBuilder extends MessageLiteOrBuilder {
    }
}
