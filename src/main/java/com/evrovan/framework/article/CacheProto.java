/*
 * Encodes and decodes one tag entry by hand with the protobuf coded streams. An entry comes either
 * from parseFrom reading bytes or from CacheEntryBuilder, whose buildChecked returns a copy. An
 * entry has no setters, so its values stay fixed once made. toByteArray writes all four fields in
 * field order, and parseFrom reads them back by wire tag, in any order.
 */
package com.evrovan.framework.article;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * The synced form of one tag (folder): 1 date (the tag id), 2 lastModify, 3 name, 4 type, in the
 * protobuf wire format.
 */
public final class CacheProto {

    public static final class CacheEntry {
        private long date;
        private long lastModify;
        /**
         * Empty rather than null by default, because writeString cannot write null; the builder
         * refuses null for the same reason.
         */
        private String name = "";
        private int type;

        private CacheEntry() {
        }

        public long getDate() {
            return date;
        }

        public long getLastModify() {
            return lastModify;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public byte[] toByteArray() {
            ByteString.Output bytes = ByteString.newOutput();
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            try {
                // Every field is written, default values included; e.g. a date of 5 starts the
                // output with the bytes 08 05 (tag 8, then the varint 5).
                output.writeInt64(1, date);
                output.writeInt64(2, lastModify);
                output.writeString(3, name);
                output.writeInt32(4, type);
                output.flush();
            } catch (IOException e) {
                // toByteArray declares no checked exception, so an IOException is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            // The flush above must come first, or bytes still buffered in the CodedOutputStream
            // would be missing here.
            return bytes.toByteString().toByteArray();
        }

        /**
         * Unknown fields are skipped.
         */
        public static CacheEntry parseFrom(byte[] data) throws InvalidProtocolBufferException {
            CodedInputStream input = CodedInputStream.newInstance(data);
            CacheEntry entry = new CacheEntry();
            try {
                // readTag returns 0 at the end of the input, which ends the loop; each tag is the
                // field number times 8 plus the wire type.
                for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                    switch (tag) {
                        // 8, 16 and 32 are fields 1, 2 and 4 as varints (wire type 0); 26 is field
                        // 3 as a length-delimited string (3*8+2).
                        case 8:
                            entry.date = input.readInt64();
                            break;
                        case 16:
                            entry.lastModify = input.readInt64();
                            break;
                        case 26:
                            entry.name = input.readString();
                            break;
                        case 32:
                            entry.type = input.readInt32();
                            break;
                        default:
                            // Any other tag, including a known field with an unexpected wire type,
                            // is skipped; skipField returns false on an end-group tag, where
                            // parsing stops and the fields read so far are kept.
                            if (!input.skipField(tag)) {
                                return entry;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // InvalidProtocolBufferException is itself an IOException, so it is rethrown here
                // before the branch below would wrap it again.
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            return entry;
        }

        public static CacheEntryBuilder newBuilder() {
            return new CacheEntryBuilder();
        }

        public static final class CacheEntryBuilder {
            /**
             * The builder fills one private entry in place; buildChecked copies it, so later
             * setter calls do not change entries already built.
             */
            private final CacheEntry entry = new CacheEntry();

            private CacheEntryBuilder() {
            }

            public CacheEntryBuilder setDate(long value) {
                entry.date = value;
                return this;
            }

            public CacheEntryBuilder setLastModify(long value) {
                entry.lastModify = value;
                return this;
            }

            public CacheEntryBuilder setName(String value) {
                // Null is refused at once, because toByteArray could not write it.
                if (value == null) {
                    throw new NullPointerException();
                }
                entry.name = value;
                return this;
            }

            public CacheEntryBuilder setType(int value) {
                entry.type = value;
                return this;
            }

            /**
             * A copy of the values set so far.
             */
            public CacheEntry buildChecked() {
                CacheEntry built = new CacheEntry();
                built.date = entry.date;
                built.lastModify = entry.lastModify;
                built.name = entry.name;
                built.type = entry.type;
                return built;
            }
        }
    }
}
