/*
 * Defines six protobuf lite message types that nest as UserCommands, then Command, then TreeNode
 * (which also contains TreeNode children), then AccountInfo, then VersionedData, then DataRecord.
 * Each type has a private stream constructor that reads tags, stores values, marks presence in
 * bitField0_ and keeps unrecognised fields as raw bytes. writeTo and getSerializedSize emit only
 * fields whose presence bit is set, followed by those raw bytes. Each builder tracks presence and
 * list ownership in its own bitField0 and moves its values into a new message in buildUnchecked.
 * buildChecked adds each type's required-field rule on top.
 */
package com.evrovan.framework.cache.proto;

import com.google.protobuf.AbstractMessageLite;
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
import com.evrovan.framework.cache.proto.SyncProtos.AccountInfo.AccountInfoBuilder;
import com.evrovan.framework.cache.proto.SyncProtos.TreeNode.TreeNodeBuilder;
import com.evrovan.framework.cache.proto.SyncProtos.VersionedData.VersionedDataBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own. It only groups the six message classes and their empty OrBuilder
 * interfaces under one outer name.
 */
public final class SyncProtos  {
  /**
   * Message with five optional fields: strings at 1 and 3, int64 values at 2 and 5, and raw bytes
   * at 4. Each field has one presence bit in bitField0_, from 0x01 for field 1 up to 0x10 for
   * field 5. Only present fields are written. There are no required fields, so isInitialized
   * always holds.
   */
  public static final class DataRecord extends
      GeneratedMessageLite
      implements DataRecordOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use DataRecord.newBuilder() to construct.
    private DataRecord(GeneratedMessageLite.Builder builder) {
      super(builder);
      // Takes the builder's accumulated unknown bytes. buildUnchecked fills in the field values
      // and presence bits directly after this constructor returns.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block for the default instance. Field values stay unset until
     * initFields runs there.
     */
    private DataRecord(boolean noInit) { this.unknownFields = ByteString.EMPTY;}

    /**
     * Shared instance with every field at its default and no presence bits. mergeFromMessage
     * compares against it by identity so that merging it becomes a no-op.
     */
    private static final DataRecord defaultInstance;
    public static DataRecord getDefaultInstance() {
      return defaultInstance;
    }

    public DataRecord getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Bytes of fields whose tags this class does not handle, kept in wire order. writeTo appends
     * them unchanged and getSerializedSize counts them, so unknown data survives a
     * parse-then-write round trip.
     */
    private final ByteString unknownFields;
    /**
     * Reads tags until tag 0 or an end-group tag. A tag is (fieldNumber << 3) | wireType, so 10 is
     * field 1 length-delimited, 16 is field 2 varint, 26 is field 3, 34 is field 4 and 40 is field
     * 5 varint. A field that appears twice keeps its last value.
     */
    private DataRecord(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets defaults first, so fields absent from the input read as the empty string, 0 or empty
      // bytes.
      initFields();

      // Fields this parser does not know are kept as raw bytes.
      ByteString.Output unknownFieldsOutput =
          ByteString.newOutput();
      // Unknown fields are re-encoded through this stream into the ByteString.Output buffer. The
      // finally block flushes it before taking the bytes.
      CodedOutputStream unknownFieldsCodedOutput =
          CodedOutputStream.newInstance(
              unknownFieldsOutput);
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          // Java matches case labels by value, so placing default before the numbered cases does
          // not change which tags reach it; only unhandled tags go there.
          switch (tag) {
            // readTag returns 0 at the end of input or at a pushed length limit, which ends this
            // message.
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField copies the field into the unknown-field buffer. It returns false
              // on an end-group tag, which also ends this message.
              if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // Keeps the raw bytes rather than decoding them now; getServerId decodes UTF-8 on
              // its first call.
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              serverId_ = bs;
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              // Read as a varint int64; a negative value occupies ten bytes on the wire.
              dataVersion_ = input.readInt64();
              break;
            }
            case 26: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              operation_ = bs;
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              // Field 4 is kept only as bytes; unlike fields 1 and 3 it has no String view.
              realData_ = input.readBytes();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              lastModify_ = input.readInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partially filled message so that callers such as the builder's mergeFrom
        // can still recover the fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other read failure is rewrapped as InvalidProtocolBufferException carrying the same
        // partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        try {
          // Runs on success and on failure, so unknownFields is assigned even for a partial
          // message. A flush error is swallowed and the bytes already buffered are used.
          unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
          // The bytes collected so far are kept.
        } finally {
          unknownFields = unknownFieldsOutput.toByteString();
        }
        makeExtensionsImmutable();
      }
    }

    /**
     * Used by every static parseFrom overload and by VersionedData for its nested records.
     * parsePartialFrom skips the isInitialized check; AbstractParser's parseFrom methods add that
     * check around it.
     */
    public static Parser<DataRecord> PARSER =
        new AbstractParser<DataRecord>() {
      public DataRecord parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new DataRecord(input, extensionRegistry);
      }
    };

    @Override
    public Parser<DataRecord> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the five fields. They are set only by the parsing constructor or copied
     * from a builder in buildUnchecked. Each has* method tests one bit.
     */
    private int bitField0_;
    public static final int SERVER_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString. The parser stores a ByteString and a builder may
     * supply a String; the two getters below convert between the forms and cache the result back
     * into this field.
     */
    private Object serverId_;
    public boolean hasServerId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns the cached String if there is one; otherwise decodes the bytes as UTF-8. The decoded
     * String replaces the bytes only when they are valid UTF-8. Malformed input therefore keeps
     * its original bytes for re-serialization, and each call decodes it again.
     */
    public String getServerId() {
      Object ref = serverId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          serverId_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a cached String as UTF-8 once and keeps the ByteString, so later serialization
     * reuses it. Example: "ab" becomes two bytes, and computeBytesSize(1, ...) counts 1 tag byte +
     * 1 length byte + 2 = 4.
     */
    public ByteString
        getServerIdBytes() {
      Object ref = serverId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        serverId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DATA_VERSION_FIELD_NUMBER = 2;
    /**
     * Zero until set. hasDataVersion is what tells an explicit 0 apart from absence.
     */
    private long dataVersion_;
    public boolean hasDataVersion() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getDataVersion() {
      return dataVersion_;
    }

    public static final int OPERATION_FIELD_NUMBER = 3;
    /**
     * Same String-or-ByteString form as serverId_; getOperation and getOperationBytes convert and
     * cache in the same way.
     */
    private Object operation_;
    public boolean hasOperation() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getOperation() {
      Object ref = operation_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          operation_ = s;
        }
        return s;
      }
    }
    public ByteString
        getOperationBytes() {
      Object ref = operation_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        operation_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int REAL_DATA_FIELD_NUMBER = 4;
    /**
     * Starts as ByteString.EMPTY from initFields. A present but empty value is still written as a
     * two-byte field: one tag byte plus a zero length.
     */
    private ByteString realData_;
    public boolean hasRealData() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public ByteString getRealData() {
      return realData_;
    }

    public static final int LAST_MODIFY_FIELD_NUMBER = 5;
    private long lastModify_;
    public boolean hasLastModify() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public long getLastModify() {
      return lastModify_;
    }

    /**
     * Resets every field to its default without touching bitField0_. Called at the start of
     * parsing and once for the default instance.
     */
    private void initFields() {
      serverId_ = "";
      dataVersion_ = 0L;
      operation_ = "";
      realData_ = com.google.protobuf.ByteString.EMPTY;
      lastModify_ = 0L;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * With no required fields, the first call stores 1 and every later call returns it.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes present fields in field-number order, then the unknown bytes. The leading
     * getSerializedSize call fills the size cache before any bytes go out.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // getServerIdBytes may swap serverId_ to its ByteString form at this point.
        output.writeBytes(1, getServerIdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, dataVersion_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getOperationBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, realData_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(5, lastModify_);
      }
      // Unknown fields go last and raw, because they were stored already encoded with their own
      // tags.
      output.writeRawBytes(unknownFields);
    }

    /**
     * -1 means not yet computed. Once set, the value is returned without recomputation, which
     * relies on the fields not changing after construction.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag-plus-payload sizes of the present fields, plus the unknown bytes. Example: serverId
     * "s1" and dataVersion 5 give (1 + 1 + 2) + (1 + 1) = 6 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getServerIdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt64Size(2, dataVersion_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(3, getOperationBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, realData_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeInt64Size(5, lastModify_);
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization is handed to GeneratedMessageLite.writeReplace, which supplies the object
     * written in place of this message.
     */
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload delegates to PARSER. Each throws InvalidProtocolBufferException on
     * malformed input or when the result fails isInitialized, a check that DataRecord always
     * passes.
     */
    public static DataRecord parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DataRecord parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DataRecord parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DataRecord parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DataRecord parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static DataRecord parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then exactly that many bytes as one message, so several
     * messages can be read back-to-back from one stream. Returns null when the stream is already
     * at its end.
     */
    public static DataRecord parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static DataRecord parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static DataRecord parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static DataRecord parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts from an empty builder. newBuilder(prototype) and toBuilder instead copy present
     * fields through mergeFromMessage.
     */
    public static DataRecordBuilder newBuilder() { return DataRecordBuilder.create(); }

    public DataRecordBuilder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only fields whose presence bits are set, plus the prototype's unknown bytes.
     */
    public static DataRecordBuilder newBuilder(DataRecord prototype) {
      return newBuilder().mergeFromMessage(prototype);
    }

    public DataRecordBuilder toBuilder() { return newBuilder(this); }

    /**
     * Mutable counterpart of DataRecord. Values live in plain fields and presence in bitField0,
     * using the same bit per field as the message; buildUnchecked copies both into a new
     * DataRecord.
     */
    public static final class DataRecordBuilder extends
        Builder
        implements DataRecordOrBuilder {
      private DataRecordBuilder() {
        super();
        initBuilder();
      }

      // Nothing to set up beyond the field defaults.
      private void initBuilder() {
      }

      private static DataRecordBuilder create() {
        DataRecordBuilder builder = new DataRecordBuilder();
        return builder;
      }

      /**
       * build applies the isInitialized check through buildChecked; buildPartial skips it. Both
       * are typed as MessageLite, so callers that need a DataRecord call buildChecked or
       * buildUnchecked directly.
       */
      @Override
      public MessageLite build() {
        return buildChecked();
      }

      @Override
      public MessageLite buildPartial() {
        return buildUnchecked();
      }

      /**
       * The cast throws ClassCastException when other is any other message type.
       */
      @Override
      public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
        return mergeFromMessage((DataRecord) other);
      }

      /**
       * Returns each field to its default and clears its presence bit after the inherited clear,
       * leaving the builder ready for reuse.
       */
      public DataRecordBuilder clear() {
        super.clear();
        serverId = "";
        bitField0 = (bitField0 & ~0x00000001);
        dataVersion = 0L;
        bitField0 = (bitField0 & ~0x00000002);
        operation = "";
        bitField0 = (bitField0 & ~0x00000004);
        realData = com.google.protobuf.ByteString.EMPTY;
        bitField0 = (bitField0 & ~0x00000008);
        lastModify = 0L;
        bitField0 = (bitField0 & ~0x00000010);
        return this;
      }

      /**
       * Builds a message from the current state without checks and merges it into a fresh builder,
       * so the copy has the same values and presence bits.
       */
      public DataRecordBuilder clone() {
        return create().mergeFromMessage(buildUnchecked());
      }

      public DataRecord getDefaultInstanceForType() {
        return DataRecord.getDefaultInstance();
      }

      /**
       * Throws the exception from newUninitializedMessageException when the result fails
       * isInitialized, which for DataRecord never happens.
       */
      public DataRecord buildChecked() {
        DataRecord result = buildUnchecked();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Hands this builder to the message constructor for its unknown bytes. It then copies every
       * field value whether set or not, and rebuilds the presence mask bit by bit. Unset fields
       * therefore carry the builder's defaults, which match initFields.
       */
      public DataRecord buildUnchecked() {
        DataRecord result = new DataRecord(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.serverId_ = serverId;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.dataVersion_ = dataVersion;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.operation_ = operation;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.realData_ = realData;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.lastModify_ = lastModify;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * Each field present in other overwrites this builder's value; fields absent in other leave
       * it unchanged. String fields are taken in whatever form other holds, so no decode happens.
       * Other's unknown bytes are appended after this builder's own.
       */
      public DataRecordBuilder mergeFromMessage(DataRecord other) {
        // The identity check skips only the shared default instance. A distinct empty message
        // still runs the steps below, with the same result.
        if (other == DataRecord.getDefaultInstance()) return this;
        if (other.hasServerId()) {
          bitField0 |= 0x00000001;
          serverId = other.serverId_;
        }
        if (other.hasDataVersion()) {
          setDataVersion(other.getDataVersion());
        }
        if (other.hasOperation()) {
          bitField0 |= 0x00000004;
          operation = other.operation_;
        }
        if (other.hasRealData()) {
          setRealData(other.getRealData());
        }
        if (other.hasLastModify()) {
          setLastModify(other.getLastModify());
        }

        this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a message from the stream and merges it in. On failure, the finally block merges
       * the partial message attached to the exception before rethrowing, so the builder keeps
       * every field read up to the error.
       */
      public DataRecordBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        DataRecord parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (DataRecord) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Presence bits for the builder. A set bit carries over to the built message, which then
       * writes that field.
       */
      private int bitField0;

      /**
       * Typed Object so that mergeFromMessage can store a ByteString copied from a message, while
       * setServerId stores a String.
       */
      private Object serverId = "";
      /**
       * Rejects null with NullPointerException before touching any state, so a failed call leaves
       * the presence bit unchanged.
       */
      public DataRecordBuilder setServerId(
          String value) {
        if (value == null) {
   throw new NullPointerException();
      }
      bitField0 |= 0x00000001;
        serverId = value;

        return this;
      }

      private long dataVersion ;
      /**
       * Accepts any long with no range check. Even 0 marks field 2 present.
       */
      public DataRecordBuilder setDataVersion(long value) {
        bitField0 |= 0x00000002;
        dataVersion = value;

        return this;
      }

      private Object operation = "";
      public DataRecordBuilder setOperation(
          String value) {
        if (value == null) {
       throw new NullPointerException();
          }
          bitField0 |= 0x00000004;
        operation = value;

        return this;
      }

      private ByteString realData = com.google.protobuf.ByteString.EMPTY;
      /**
       * Rejects null. An empty ByteString is accepted and still marks field 4 present.
       */
      public DataRecordBuilder setRealData(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000008;
        realData = value;

        return this;
      }

      private long lastModify ;
      /**
       * Sets bit 0x10, so a later build writes field 5 even when the value is 0.
       */
      public DataRecordBuilder setLastModify(long value) {
        bitField0 |= 0x00000010;
        lastModify = value;

        return this;
      }
    }

    static {
      // Runs once when the class loads. It uses the no-init constructor and then initFields, so
      // the default instance has defaults, empty unknown bytes and no presence bits.
      defaultInstance = new DataRecord(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Declares no methods of its own. DataRecord and its builder implement it, and VersionedData's
   * OrBuilder list getters are typed with it.
   */
  public interface DataRecordOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Message with int64 fields 1 and 2, string fields 3 and 4, and a repeated list of DataRecord at
   * field 5. Scalar fields have presence bits; the list has none and is written element by
   * element. isInitialized does not look at the nested records.
   */
  public static final class VersionedData extends
      GeneratedMessageLite
      implements VersionedDataOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use VersionedData.newBuilder() to construct.
    private VersionedData(GeneratedMessageLite.Builder builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private VersionedData(boolean noInit) { this.unknownFields = ByteString.EMPTY;}

    private static final VersionedData defaultInstance;
    public static VersionedData getDefaultInstance() {
      return defaultInstance;
    }

    public VersionedData getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final ByteString unknownFields;
    /**
     * Uses the same tag loop as DataRecord. Tags 8 and 16 are fields 1 and 2 as varints, 26 and 34
     * are fields 3 and 4 as length-delimited strings, and 42 is one DataRecord for field 5.
     */
    private VersionedData(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Local flag marking that dataChain_ has been replaced by a private ArrayList. It is kept
      // apart from bitField0_ because repeated fields have no presence bit.
      int mutable_bitField0_ = 0;

      // Fields this parser does not know are kept as raw bytes.
      ByteString.Output unknownFieldsOutput =
          ByteString.newOutput();
      CodedOutputStream unknownFieldsCodedOutput =
          CodedOutputStream.newInstance(
              unknownFieldsOutput);
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              versionLower_ = input.readInt64();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              versionUpper_ = input.readInt64();
              break;
            }
            case 26: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              dataType_ = bs;
              break;
            }
            case 34: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000008;
              status_ = bs;
              break;
            }
            case 42: {
              // The list starts as the shared immutable empty list from initFields, so it is
              // replaced by a new ArrayList only on the first element.
              if (!((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
                dataChain_ = new ArrayList<DataRecord>();
                mutable_bitField0_ |= 0x00000010;
              }
              // readMessage reads a length prefix and parses exactly that many bytes with
              // DataRecord.PARSER. Each tag 42 appends one record, keeping wire order.
              dataChain_.add(input.readMessage(DataRecord.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wraps the list read-only inside the finally block, so even a partial message attached to
        // an exception cannot be changed through getDataChainList.
        if (((mutable_bitField0_ & 0x00000010) == 0x00000010)) {
          dataChain_ = Collections.unmodifiableList(dataChain_);
        }
        try {
          unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
          // The bytes collected so far are kept.
        } finally {
          unknownFields = unknownFieldsOutput.toByteString();
        }
        makeExtensionsImmutable();
      }
    }

    /**
     * Used by the parseFrom overloads here and by AccountInfo for each element of its container
     * list.
     */
    public static Parser<VersionedData> PARSER =
        new AbstractParser<VersionedData>() {
      public VersionedData parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new VersionedData(input, extensionRegistry);
      }
    };

    @Override
    public Parser<VersionedData> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int VERSION_LOWER_FIELD_NUMBER = 1;
    private long versionLower_;
    public boolean hasVersionLower() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getVersionLower() {
      return versionLower_;
    }

    public static final int VERSION_UPPER_FIELD_NUMBER = 2;
    private long versionUpper_;
    public boolean hasVersionUpper() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getVersionUpper() {
      return versionUpper_;
    }

    public static final int DATA_TYPE_FIELD_NUMBER = 3;
    private Object dataType_;
    public boolean hasDataType() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getDataType() {
      Object ref = dataType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          dataType_ = s;
        }
        return s;
      }
    }
    public ByteString
        getDataTypeBytes() {
      Object ref = dataType_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        dataType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int STATUS_FIELD_NUMBER = 4;
    private Object status_;
    public boolean hasStatus() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getStatus() {
      Object ref = status_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          status_ = s;
        }
        return s;
      }
    }
    public ByteString
        getStatusBytes() {
      Object ref = status_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        status_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DATA_CHAIN_FIELD_NUMBER = 5;
    /**
     * Holds either the shared empty list or a read-only list. The getters hand it out directly, so
     * adding through them throws UnsupportedOperationException.
     */
    private List<DataRecord> dataChain_;
    public List<DataRecord> getDataChainList() {
      return dataChain_;
    }
    public List<? extends DataRecordOrBuilder>
        getDataChainOrBuilderList() {
      return dataChain_;
    }
    public int getDataChainCount() {
      return dataChain_.size();
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getDataChainCount() - 1.
     */
    public DataRecord getDataChain(int index) {
      return dataChain_.get(index);
    }
    public DataRecordOrBuilder getDataChainOrBuilder(
        int index) {
      return dataChain_.get(index);
    }

    private void initFields() {
      versionLower_ = 0L;
      versionUpper_ = 0L;
      dataType_ = "";
      status_ = "";
      dataChain_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * With no required fields and no check of nested records, the first call always ends by
     * storing 1.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, versionLower_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, versionUpper_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getDataTypeBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getStatusBytes());
      }
      // Writes one field-5 entry per element in list order; an empty list writes nothing.
      for (int i = 0; i < dataChain_.size(); i++) {
        output.writeMessage(5, dataChain_.get(i));
      }
      output.writeRawBytes(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Example: versionLower 1, versionUpper 2 and one empty DataRecord give 2 + 2 + (1 tag + 1
     * length + 0) = 6 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeInt64Size(1, versionLower_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt64Size(2, versionUpper_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(3, getDataTypeBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getStatusBytes());
      }
      for (int i = 0; i < dataChain_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(5, dataChain_.get(i));
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static VersionedData parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static VersionedData parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static VersionedData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static VersionedData parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static VersionedData parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static VersionedData parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static VersionedData parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static VersionedData parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static VersionedData parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static VersionedData parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static VersionedDataBuilder newBuilder() { return VersionedDataBuilder.create(); }

    public VersionedDataBuilder newBuilderForType() { return newBuilder(); }
    public static VersionedDataBuilder newBuilder(VersionedData prototype) {
      return newBuilder().mergeFromMessage(prototype);
    }


    public VersionedDataBuilder toBuilder() { return newBuilder(this); }

    /**
     * Builder for VersionedData. Bits 0x01 to 0x08 mark the four scalar fields as present. Bit
     * 0x10 means something else: that dataChain is a private ArrayList this builder may mutate.
     */
    public static final class VersionedDataBuilder extends
        Builder
        implements VersionedDataOrBuilder {
      private VersionedDataBuilder() {
        super();
        initBuilder();
      }

      // Nothing to set up beyond the field defaults.
      private void initBuilder() {
      }

      private static VersionedDataBuilder create() {
        VersionedDataBuilder builder = new VersionedDataBuilder();
        return builder;
      }

      @Override
      public MessageLite build() {
        return buildChecked();
      }

      @Override
      public MessageLite buildPartial() {
        return buildUnchecked();
      }

      @Override
      public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
        return mergeFromMessage((VersionedData) other);
      }

      /**
       * Resets the list to the shared empty list and clears the ownership bit, so the next add
       * copies before writing.
       */
      public VersionedDataBuilder clear() {
        super.clear();
        versionLower = 0L;
        bitField0 = (bitField0 & ~0x00000001);
        versionUpper = 0L;
        bitField0 = (bitField0 & ~0x00000002);
        dataType = "";
        bitField0 = (bitField0 & ~0x00000004);
        status = "";
        bitField0 = (bitField0 & ~0x00000008);
        dataChain = Collections.emptyList();
        bitField0 = (bitField0 & ~0x00000010);
        return this;
      }

      /**
       * buildUnchecked freezes dataChain as a side effect. After cloning, both builders and the
       * intermediate message share one read-only list, and each builder copies it on its next add.
       */
      public VersionedDataBuilder clone() {
        return create().mergeFromMessage(buildUnchecked());
      }

      public VersionedData getDefaultInstanceForType() {
        return VersionedData.getDefaultInstance();
      }

      public VersionedData buildChecked() {
        VersionedData result = buildUnchecked();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies presence bits for fields 1 to 4. The list is not copied: if the builder owns a
       * mutable list, it is wrapped read-only and ownership is given up. The message and builder
       * then share it, and a later addAllDataChain copies first instead of changing the built
       * message.
       */
      public VersionedData buildUnchecked() {
        VersionedData result = new VersionedData(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.versionLower_ = versionLower;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.versionUpper_ = versionUpper;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.dataType_ = dataType;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.status_ = status;
        if (((bitField0 & 0x00000010) == 0x00000010)) {
          dataChain = Collections.unmodifiableList(dataChain);
          bitField0 = (bitField0 & ~0x00000010);
         }
        result.dataChain_ = dataChain;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * Scalars present in other overwrite this builder's values. If this builder's list is empty,
       * it takes other's read-only list without copying. Otherwise it copies its own list and
       * appends other's records. Example: [a] merged with [b, c] gives [a, b, c].
       */
      public VersionedDataBuilder mergeFromMessage(VersionedData other) {
        if (other == VersionedData.getDefaultInstance()) return this;
        if (other.hasVersionLower()) {
          setVersionLower(other.getVersionLower());
        }
        if (other.hasVersionUpper()) {
          setVersionUpper(other.getVersionUpper());
        }
        if (other.hasDataType()) {
          bitField0 |= 0x00000004;
          dataType = other.dataType_;
         }
        if (other.hasStatus()) {
          bitField0 |= 0x00000008;
          status = other.status_;
        }
        if (!other.dataChain_.isEmpty()) {
        	if (dataChain.isEmpty()) {
            dataChain = other.dataChain_;
            bitField0 = (bitField0 & ~0x00000010);
          } else {
            ensureDataChainIsMutable();
            dataChain.addAll(other.dataChain_);
          }
        }

        this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Same merge-the-partial-result-then-rethrow behaviour as DataRecordBuilder.mergeFrom.
       */
      public VersionedDataBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        VersionedData parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (VersionedData) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bits 0x01 to 0x08 are presence bits; 0x10 is list ownership and never becomes a presence
       * bit of the built message.
       */
      private int bitField0;

      private long versionLower ;
      public VersionedDataBuilder setVersionLower(long value) {
        bitField0 |= 0x00000001;
        versionLower = value;

        return this;
      }

      private long versionUpper ;
      public VersionedDataBuilder setVersionUpper(long value) {
        bitField0 |= 0x00000002;
        versionUpper = value;

        return this;
      }

      private Object dataType = "";
      /**
       * Rejects null, then sets bit 0x04 and stores the String form.
       */
      public VersionedDataBuilder setDataType(
          String value) {
        if (value == null) {
       throw new NullPointerException();
          }
      	  bitField0 |= 0x00000004;
        dataType = value;

        return this;
      }

      /**
       * Receives other's stored form in mergeFromMessage and is reset to "" by clear.
       * buildUnchecked passes it on unchanged.
       */
      private Object status = "";

      private List<DataRecord> dataChain = Collections.emptyList();
      /**
       * Copy-on-write guard. While the ownership bit is clear, the list may be shared with a built
       * message or be the immutable empty list, so it is copied into a new ArrayList before any
       * mutation.
       */
      private void ensureDataChainIsMutable() {
		  if (!((bitField0 & 0x00000010) == 0x00000010)) {
    		dataChain = new ArrayList<DataRecord>(dataChain);
    		bitField0 |= 0x00000010;
  		}
	  }
      /**
       * Makes the list mutable, then appends the values in iteration order.
       * AbstractMessageLite.Builder.addAll throws NullPointerException for a null element.
       */
      public VersionedDataBuilder addAllDataChain(
          Iterable<? extends DataRecord> values) {
        ensureDataChainIsMutable();
        AbstractMessageLite.Builder.addAll(
            values, dataChain);

        return this;
      }
    }

    static {
      // Built at class load with defaults and the shared empty list.
      defaultInstance = new VersionedData(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Declares nothing itself; it types AccountInfo's OrBuilder list getters.
   */
  public interface VersionedDataOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Message with a required string at field 1, an optional string at field 2 and a repeated list
   * of VersionedData at field 3. isInitialized fails when field 1 is absent, so the checked build
   * paths and AbstractParser's parseFrom reject such a message. Nested VersionedData entries are
   * not checked.
   */
  public static final class AccountInfo extends
      GeneratedMessageLite
      implements AccountInfoOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use AccountInfo.newBuilder() to construct.
    private AccountInfo(GeneratedMessageLite.Builder builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private AccountInfo(boolean noInit) { this.unknownFields = ByteString.EMPTY;}

    private static final AccountInfo defaultInstance;
    public static AccountInfo getDefaultInstance() {
      return defaultInstance;
    }

    public AccountInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final ByteString unknownFields;
    /**
     * Tags 10 and 18 are the two strings; 26 is one VersionedData appended to the container list.
     */
    private AccountInfo(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;

      // Fields this parser does not know are kept as raw bytes.
      ByteString.Output unknownFieldsOutput =
          ByteString.newOutput();
      CodedOutputStream unknownFieldsCodedOutput =
          CodedOutputStream.newInstance(
              unknownFieldsOutput);
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              accountName_ = bs;
              break;
            }
            case 18: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000002;
              provider_ = bs;
              break;
            }
            case 26: {
              // The first element replaces the shared empty list with a private ArrayList; the
              // local bit stops later elements from allocating again.
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                dataWrapperContainer_ = new ArrayList<VersionedData>();
                mutable_bitField0_ |= 0x00000004;
              }
              dataWrapperContainer_.add(input.readMessage(VersionedData.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wraps the container read-only even when parsing failed part way.
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          dataWrapperContainer_ = Collections.unmodifiableList(dataWrapperContainer_);
        }
        try {
          unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
          // The bytes collected so far are kept.
        } finally {
          unknownFields = unknownFieldsOutput.toByteString();
        }
        makeExtensionsImmutable();
      }
    }

    /**
     * TreeNode uses this parser for its details field.
     */
    public static Parser<AccountInfo> PARSER =
        new AbstractParser<AccountInfo>() {
      public AccountInfo parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new AccountInfo(input, extensionRegistry);
      }
    };

    @Override
    public Parser<AccountInfo> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int ACCOUNT_NAME_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString and converts lazily like the other string fields. An
     * explicitly set empty string still counts as present.
     */
    private Object accountName_;
    public boolean hasAccountName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getAccountName() {
      Object ref = accountName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          accountName_ = s;
        }
        return s;
      }
    }
    public ByteString
        getAccountNameBytes() {
      Object ref = accountName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        accountName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int PROVIDER_FIELD_NUMBER = 2;
    private Object provider_;
    public boolean hasProvider() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getProvider() {
      Object ref = provider_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          provider_ = s;
        }
        return s;
      }
    }
    public ByteString
        getProviderBytes() {
      Object ref = provider_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        provider_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DATA_WRAPPER_CONTAINER_FIELD_NUMBER = 3;
    /**
     * Holds the shared empty list or a read-only list, handed out directly by the getters below.
     */
    private List<VersionedData> dataWrapperContainer_;
    public List<VersionedData> getDataWrapperContainerList() {
      return dataWrapperContainer_;
    }
    public List<? extends VersionedDataOrBuilder>
        getDataWrapperContainerOrBuilderList() {
      return dataWrapperContainer_;
    }
    public int getDataWrapperContainerCount() {
      return dataWrapperContainer_.size();
    }
    public VersionedData getDataWrapperContainer(int index) {
      return dataWrapperContainer_.get(index);
    }
    public VersionedDataOrBuilder getDataWrapperContainerOrBuilder(
        int index) {
      return dataWrapperContainer_.get(index);
    }

    private void initFields() {
      accountName_ = "";
      provider_ = "";
      dataWrapperContainer_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * The result depends only on hasAccountName. A message without field 1 caches 0 and returns
     * false, and every later call returns false without rechecking.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasAccountName()) {
        memoizedIsInitialized = 0;
        return false;
      }

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getAccountNameBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getProviderBytes());
      }
      for (int i = 0; i < dataWrapperContainer_.size(); i++) {
        output.writeMessage(3, dataWrapperContainer_.get(i));
      }
      output.writeRawBytes(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Example: accountName "a" with no other fields gives 1 tag + 1 length + 1 = 3 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getAccountNameBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getProviderBytes());
      }
      for (int i = 0; i < dataWrapperContainer_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, dataWrapperContainer_.get(i));
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static AccountInfo parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AccountInfo parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AccountInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AccountInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static AccountInfo parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static AccountInfo parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static AccountInfo parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AccountInfo parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static AccountInfo parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static AccountInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static AccountInfoBuilder newBuilder() { return AccountInfoBuilder.create(); }

    public AccountInfoBuilder newBuilderForType() { return newBuilder(); }
    public static AccountInfoBuilder newBuilder(AccountInfo prototype) {
      return newBuilder().mergeFromMessage(prototype);
    }

    public AccountInfoBuilder toBuilder() { return newBuilder(this); }

    /**
     * Bits 0x01 and 0x02 mark the two strings as present; 0x04 marks ownership of the container
     * list, as in VersionedDataBuilder.
     */
    public static final class AccountInfoBuilder extends
        Builder
        implements AccountInfoOrBuilder {
      private AccountInfoBuilder() {
        super();
        initBuilder();
      }

      // Nothing to set up beyond the field defaults.
      private void initBuilder() {
      }

      private static AccountInfoBuilder create() {
        AccountInfoBuilder builder = new AccountInfoBuilder();
        return builder;
      }

      @Override
      public MessageLite build() {
        return buildChecked();
      }

      @Override
      public MessageLite buildPartial() {
        return buildUnchecked();
      }

      @Override
      public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
        return mergeFromMessage((AccountInfo) other);
      }

      public AccountInfoBuilder clear() {
        super.clear();
        accountName = "";
        bitField0 = (bitField0 & ~0x00000001);
        provider = "";
        bitField0 = (bitField0 & ~0x00000002);
        dataWrapperContainer = Collections.emptyList();
        bitField0 = (bitField0 & ~0x00000004);
        return this;
      }

      public AccountInfoBuilder clone() {
        return create().mergeFromMessage(buildUnchecked());
      }

      public AccountInfo getDefaultInstanceForType() {
        return AccountInfo.getDefaultInstance();
      }

      /**
       * Throws when accountName has not been set; a built message without field 1 is never
       * returned from here.
       */
      public AccountInfo buildChecked() {
        AccountInfo result = buildUnchecked();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies the string presence bits and freezes the container list, giving up ownership so a
       * later add copies before writing.
       */
      public AccountInfo buildUnchecked() {
        AccountInfo result = new AccountInfo(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.accountName_ = accountName;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.provider_ = provider;
        if (((bitField0 & 0x00000004) == 0x00000004)) {
          dataWrapperContainer = Collections.unmodifiableList(dataWrapperContainer);
          bitField0 = (bitField0 & ~0x00000004);
        }
        result.dataWrapperContainer_ = dataWrapperContainer;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * Strings present in other overwrite this builder's values. The container is either taken
       * whole when this builder's list is empty, or copied and appended to.
       */
      public AccountInfoBuilder mergeFromMessage(AccountInfo other) {
        if (other == AccountInfo.getDefaultInstance()) return this;
        if (other.hasAccountName()) {
          bitField0 |= 0x00000001;
          accountName = other.accountName_;
        }
        if (other.hasProvider()) {
          bitField0 |= 0x00000002;
          provider = other.provider_;
        }
        if (!other.dataWrapperContainer_.isEmpty()) {
          if (dataWrapperContainer.isEmpty()) {
            dataWrapperContainer = other.dataWrapperContainer_;
            bitField0 = (bitField0 & ~0x00000004);
          } else {
            ensureDataWrapperContainerIsMutable();
            dataWrapperContainer.addAll(other.dataWrapperContainer_);
          }

        }

        this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
        return this;
      }

      /**
       * Checks the builder's own presence bit, so it agrees with what buildChecked decides for the
       * built message.
       */
      public final boolean isInitialized() {
        if (!hasAccountName()) {
          
          return false;
        }
        return true;
      }

      public AccountInfoBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        AccountInfo parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (AccountInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0;

      private Object accountName = "";
      public boolean hasAccountName() {
        return ((bitField0 & 0x00000001) == 0x00000001);
      }
      public AccountInfoBuilder setAccountName(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0 |= 0x00000001;
        accountName = value;
        return this;
      }

      private Object provider = "";

      private List<VersionedData> dataWrapperContainer = Collections.emptyList();
      private void ensureDataWrapperContainerIsMutable() {
		  if (!((bitField0 & 0x00000004) == 0x00000004)) {
    		dataWrapperContainer = new ArrayList<VersionedData>(dataWrapperContainer);
    		bitField0 |= 0x00000004;
  		  }
	  }
      /**
       * Builds the given VersionedData builder with buildChecked at call time, so later changes to
       * that builder do not reach this list. VersionedData's check always passes.
       */
      public AccountInfoBuilder addDataWrapperContainer(
          VersionedDataBuilder builderForValue) {
        ensureDataWrapperContainerIsMutable();
        dataWrapperContainer.add(builderForValue.buildChecked());

        return this;
      }
    }

    static {
      defaultInstance = new AccountInfo(true);
      defaultInstance.initFields();
    }
  }

  public interface AccountInfoOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Recursive message with a required AccountInfo at field 1 and a repeated list of TreeNode
   * children at field 2. isInitialized walks the whole tree, so missing or uninitialized details
   * at any depth make the root fail.
   */
  public static final class TreeNode extends
      GeneratedMessageLite
      implements TreeNodeOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use TreeNode.newBuilder() to construct.
    private TreeNode(GeneratedMessageLite.Builder builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private TreeNode(boolean noInit) { this.unknownFields = ByteString.EMPTY;}

    private static final TreeNode defaultInstance;
    public static TreeNode getDefaultInstance() {
      return defaultInstance;
    }

    public TreeNode getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final ByteString unknownFields;
    /**
     * Field 1 may appear more than once on the wire; later occurrences are merged into the earlier
     * AccountInfo rather than replacing it. Field 2 recurses into this same PARSER for each child.
     */
    private TreeNode(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;

      // Fields this parser does not know are kept as raw bytes.
      ByteString.Output unknownFieldsOutput =
          ByteString.newOutput();
      CodedOutputStream unknownFieldsCodedOutput =
          CodedOutputStream.newInstance(
              unknownFieldsOutput);
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              AccountInfo.AccountInfoBuilder subBuilder = null;
              // When details_ was already read, its builder captures the old value and the new one
              // is merged on top. Strings present in the new value win, and the two container
              // lists are concatenated.
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = details_.toBuilder();
              }
              details_ = input.readMessage(AccountInfo.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFromMessage(details_);
                details_ = subBuilder.buildUnchecked();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            case 18: {
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                children_ = new ArrayList<TreeNode>();
                mutable_bitField0_ |= 0x00000002;
              }
              // readMessage enforces CodedInputStream's recursion limit, so nesting children
              // deeper than it throws InvalidProtocolBufferException.
              children_.add(input.readMessage(PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          children_ = Collections.unmodifiableList(children_);
        }
        try {
          unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
          // The bytes collected so far are kept.
        } finally {
          unknownFields = unknownFieldsOutput.toByteString();
        }
        makeExtensionsImmutable();
      }
    }

    public static Parser<TreeNode> PARSER =
        new AbstractParser<TreeNode>() {
      public TreeNode parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new TreeNode(input, extensionRegistry);
      }
    };

    @Override
    public Parser<TreeNode> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int DETAILS_FIELD_NUMBER = 1;
    /**
     * Starts as AccountInfo's default instance; hasDetails tells a real value apart from that
     * default.
     */
    private AccountInfo details_;
    public boolean hasDetails() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public AccountInfo getDetails() {
      return details_;
    }

    public static final int CHILDREN_FIELD_NUMBER = 2;
    private List<TreeNode> children_;
    public List<TreeNode> getChildrenList() {
      return children_;
    }
    public List<? extends TreeNodeOrBuilder>
        getChildrenOrBuilderList() {
      return children_;
    }
    public int getChildrenCount() {
      return children_.size();
    }
    public TreeNode getChildren(int index) {
      return children_.get(index);
    }
    public TreeNodeOrBuilder getChildrenOrBuilder(
        int index) {
      return children_.get(index);
    }

    private void initFields() {
      details_ = AccountInfo.getDefaultInstance();
      children_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Checks in order: details present, details' own rule, then every child recursively. The first
     * failure caches 0. Each child caches its own result, so repeated calls on a large tree are
     * cheap after the first.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasDetails()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!getDetails().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getChildrenCount(); i++) {
        if (!getChildren(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, details_);
      }
      for (int i = 0; i < children_.size(); i++) {
        output.writeMessage(2, children_.get(i));
      }
      output.writeRawBytes(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Example: a leaf whose details has accountName "a" (3 bytes) gives 1 + 1 + 3 = 5 bytes. A
     * parent with that leaf as its only child and no details gives 1 + 1 + 5 = 7.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeMessageSize(1, details_);
      }
      for (int i = 0; i < children_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, children_.get(i));
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static TreeNode parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TreeNode parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TreeNode parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TreeNode parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TreeNode parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static TreeNode parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static TreeNode parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static TreeNode parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static TreeNode parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static TreeNode parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static TreeNodeBuilder newBuilder() { return TreeNodeBuilder.create(); }

    public TreeNodeBuilder newBuilderForType() { return newBuilder(); }
    public static TreeNodeBuilder newBuilder(TreeNode prototype) {
      return newBuilder().mergeFromMessage(prototype);
    }

    public TreeNodeBuilder toBuilder() { return newBuilder(this); }

    /**
     * Bit 0x01 marks details as present; bit 0x02 marks ownership of the children list.
     */
    public static final class TreeNodeBuilder extends
        Builder
        implements TreeNodeOrBuilder {
      private TreeNodeBuilder() {
        super();
        initBuilder();
      }

      // Nothing to set up beyond the field defaults.
      private void initBuilder() {
      }

      private static TreeNodeBuilder create() {
        TreeNodeBuilder builder = new TreeNodeBuilder();
        return builder;
      }

      @Override
      public MessageLite build() {
        return buildChecked();
      }

      @Override
      public MessageLite buildPartial() {
        return buildUnchecked();
      }

      @Override
      public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
        return mergeFromMessage((TreeNode) other);
      }

      /**
       * Puts details back to AccountInfo's default instance and children back to the shared empty
       * list, clearing both bits.
       */
      public TreeNodeBuilder clear() {
        super.clear();
        details = AccountInfo.getDefaultInstance();
        bitField0 = (bitField0 & ~0x00000001);
        children = Collections.emptyList();
        bitField0 = (bitField0 & ~0x00000002);
        return this;
      }

      public TreeNodeBuilder clone() {
        return create().mergeFromMessage(buildUnchecked());
      }

      public TreeNode getDefaultInstanceForType() {
        return TreeNode.getDefaultInstance();
      }

      public TreeNode buildChecked() {
        TreeNode result = buildUnchecked();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies the details presence bit. The children list is frozen and shared with the built
       * message, and ownership is cleared so the next change copies.
       */
      public TreeNode buildUnchecked() {
        TreeNode result = new TreeNode(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.details_ = details;
        if (((bitField0 & 0x00000002) == 0x00000002)) {
          children = Collections.unmodifiableList(children);
          bitField0 = (bitField0 & ~0x00000002);
        }
        result.children_ = children;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * Details are merged field by field through mergeDetails rather than replaced. Children
       * follow the same take-or-append rule as the other repeated fields.
       */
      public TreeNodeBuilder mergeFromMessage(TreeNode other) {
        if (other == TreeNode.getDefaultInstance()) return this;
        if (other.hasDetails()) {
          mergeDetails(other.getDetails());
        }
        if (!other.children_.isEmpty()) {
          if (children.isEmpty()) {
            children = other.children_;
            bitField0 = (bitField0 & ~0x00000002);
          } else {
            ensureChildrenIsMutable();
            children.addAll(other.children_);
          }

        }

        this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
        return this;
      }

      /**
       * Same order of checks as the message's isInitialized, applied to the builder's own details
       * and children; nothing is cached.
       */
      public final boolean isInitialized() {
        if (!hasDetails()) {
          
          return false;
        }
        if (!getDetails().isInitialized()) {
          
          return false;
        }
        for (int i = 0; i < getChildrenCount(); i++) {
          if (!getChildren(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      public TreeNodeBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        TreeNode parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (TreeNode) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0;

      private AccountInfo details = AccountInfo.getDefaultInstance();
      public boolean hasDetails() {
        return ((bitField0 & 0x00000001) == 0x00000001);
      }
      public AccountInfo getDetails() {
        return details;
      }
      /**
       * Builds with buildChecked, so an AccountInfo builder without accountName throws here and
       * this builder stays unchanged.
       */
      public TreeNodeBuilder setDetails(
          AccountInfoBuilder builderForValue) {
        details = builderForValue.buildChecked();
        bitField0 |= 0x00000001;
        return this;
      }
      /**
       * Merges into the existing details only when the bit is set and the value is not the shared
       * default; otherwise it takes the given value as is. Example: existing {name "a", provider
       * "p"} merged with {name "b"} gives {name "b", provider "p"}.
       */
      public TreeNodeBuilder mergeDetails(AccountInfo value) {
        if (((bitField0 & 0x00000001) == 0x00000001) &&
            details != AccountInfo.getDefaultInstance()) {
          details =
            AccountInfo.newBuilder(details).mergeFromMessage(value).buildUnchecked();
        } else {
          details = value;
        }

        bitField0 |= 0x00000001;
        return this;
      }
      private List<TreeNode> children =
        Collections.emptyList();
      /**
       * Copies children into a private ArrayList when the list may be shared or immutable, then
       * marks ownership.
       */
      private void ensureChildrenIsMutable() {
		  if (!((bitField0 & 0x00000002) == 0x00000002)) {
    		children = new ArrayList<TreeNode>(children);
    		bitField0 |= 0x00000002;
  		  }
	  }
      public int getChildrenCount() {
        return children.size();
      }
      public TreeNode getChildren(int index) {
        return children.get(index);
      }
    }

    static {
      defaultInstance = new TreeNode(true);
      defaultInstance.initFields();
    }
  }

  public interface TreeNodeOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Message with a required string at field 1 and an optional TreeNode at field 2. isInitialized
   * needs field 1 and, only when field 2 is present, a fully initialized tree.
   */
  public static final class Command extends
      GeneratedMessageLite
      implements CommandOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use Command.newBuilder() to construct.
    private Command(GeneratedMessageLite.Builder builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Command(boolean noInit) { this.unknownFields = ByteString.EMPTY;}

    private static final Command defaultInstance;
    public static Command getDefaultInstance() {
      return defaultInstance;
    }

    public Command getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final ByteString unknownFields;
    /**
     * Tag 10 is cmd and tag 18 is a TreeNode. A second TreeNode for field 2 is merged onto the
     * first through a TreeNode builder, so details merge and children lists concatenate.
     */
    private Command(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();

      // Fields this parser does not know are kept as raw bytes.
      ByteString.Output unknownFieldsOutput =
          ByteString.newOutput();
      CodedOutputStream unknownFieldsCodedOutput =
          CodedOutputStream.newInstance(
              unknownFieldsOutput);
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              cmd_ = bs;
              break;
            }
            case 18: {
              // Bit 0x02 already set means cmdUser_ holds an earlier occurrence, so that value
              // becomes the base of the merge.
              if (((bitField0_ & 0x00000002) == 0x00000002)) {
                TreeNode.TreeNodeBuilder subBuilder = null;
                subBuilder = cmdUser_.toBuilder();
                cmdUser_ = input.readMessage(TreeNode.PARSER, extensionRegistry);
                subBuilder.mergeFromMessage(cmdUser_);
                cmdUser_ = subBuilder.buildUnchecked();
              } else {
                cmdUser_ = input.readMessage(TreeNode.PARSER, extensionRegistry);
              }
              bitField0_ |= 0x00000002;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        try {
          unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
          // The bytes collected so far are kept.
        } finally {
          unknownFields = unknownFieldsOutput.toByteString();
        }
        makeExtensionsImmutable();
      }
    }

    public static Parser<Command> PARSER =
        new AbstractParser<Command>() {
      public Command parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Command(input, extensionRegistry);
      }
    };

    @Override
    public Parser<Command> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int CMD_FIELD_NUMBER = 1;
    private Object cmd_;
    public boolean hasCmd() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getCmd() {
      Object ref = cmd_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          cmd_ = s;
        }
        return s;
      }
    }
    public ByteString
        getCmdBytes() {
      Object ref = cmd_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        cmd_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CMD_USER_FIELD_NUMBER = 2;
    /**
     * Starts as TreeNode's default instance; hasCmdUser tells a real value apart from it.
     */
    private TreeNode cmdUser_;
    public boolean hasCmdUser() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public TreeNode getCmdUser() {
      return cmdUser_;
    }

    private void initFields() {
      cmd_ = "";
      cmdUser_ = TreeNode.getDefaultInstance();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * An absent cmdUser is not checked at all, even though the default TreeNode would fail its own
     * rule for lack of details.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasCmd()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (hasCmdUser()) {
        if (!getCmdUser().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getCmdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(2, cmdUser_);
      }
      output.writeRawBytes(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Example: cmd "x" alone gives 1 + 1 + 1 = 3 bytes; adding an empty TreeNode as cmdUser adds 1
     * tag + 1 length = 2 more.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getCmdBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeMessageSize(2, cmdUser_);
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Command parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Command parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Command parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Command parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Command parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static Command parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static Command parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Command parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static Command parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static Command parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static CommandBuilder newBuilder() { return CommandBuilder.create(); }

    public CommandBuilder newBuilderForType() { return newBuilder(); }
    public static CommandBuilder newBuilder(Command prototype) {
      return newBuilder().mergeFromMessage(prototype);
    }

    public CommandBuilder toBuilder() { return newBuilder(this); }

    /**
     * Bit 0x01 marks cmd as present and bit 0x02 marks cmdUser as present; there is no list, so no
     * ownership bit.
     */
    public static final class CommandBuilder extends
        Builder
        implements CommandOrBuilder {
      private CommandBuilder() {
        super();
        initBuilder();
      }

      // Nothing to set up beyond the field defaults.
      private void initBuilder() {
      }

      private static CommandBuilder create() {
        CommandBuilder builder = new CommandBuilder();
        return builder;
      }

      @Override
      public MessageLite build() {
        return buildChecked();
      }

      @Override
      public MessageLite buildPartial() {
        return buildUnchecked();
      }

      @Override
      public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
        return mergeFromMessage((Command) other);
      }

      public CommandBuilder clear() {
        super.clear();
        cmd = "";
        bitField0 = (bitField0 & ~0x00000001);
        cmdUser = TreeNode.getDefaultInstance();
        bitField0 = (bitField0 & ~0x00000002);
        return this;
      }

      public CommandBuilder clone() {
        return create().mergeFromMessage(buildUnchecked());
      }

      public Command getDefaultInstanceForType() {
        return Command.getDefaultInstance();
      }

      /**
       * Throws when cmd is unset, or when cmdUser is set but its tree fails isInitialized.
       */
      public Command buildChecked() {
        Command result = buildUnchecked();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Command buildUnchecked() {
        Command result = new Command(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.cmd_ = cmd;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.cmdUser_ = cmdUser;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * cmd present in other overwrites this builder's value in its stored form; cmdUser is merged
       * through mergeCmdUser instead of replaced.
       */
      public CommandBuilder mergeFromMessage(Command other) {
        if (other == Command.getDefaultInstance()) return this;
        if (other.hasCmd()) {
          bitField0 |= 0x00000001;
          cmd = other.cmd_;
        }
        if (other.hasCmdUser()) {
          mergeCmdUser(other.getCmdUser());
        }

        this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
        return this;
      }

      public final boolean isInitialized() {
        if (!hasCmd()) {
          
          return false;
        }
        if (hasCmdUser()) {
          if (!getCmdUser().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      public CommandBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Command parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Command) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0;

      private Object cmd = "";
      public boolean hasCmd() {
        return ((bitField0 & 0x00000001) == 0x00000001);
      }
      public CommandBuilder setCmd(
          String value) {
        if (value == null) {
        	  throw new NullPointerException();
          }
          bitField0 |= 0x00000001;
        cmd = value;
        return this;
      }
      private TreeNode cmdUser = TreeNode.getDefaultInstance();
      public boolean hasCmdUser() {
        return ((bitField0 & 0x00000002) == 0x00000002);
      }
      public TreeNode getCmdUser() {
        return cmdUser;
      }
      /**
       * Builds the tree with buildChecked, so a tree lacking details anywhere throws here and
       * leaves this builder unchanged.
       */
      public CommandBuilder setCmdUser(
          TreeNodeBuilder builderForValue) {
        cmdUser = builderForValue.buildChecked();
        bitField0 |= 0x00000002;
        return this;
      }
      /**
       * Merges when a non-default tree is already set, otherwise takes the value. Example: an
       * existing tree with one child merged with a tree holding two children gives three children.
       */
      public CommandBuilder mergeCmdUser(TreeNode value) {
        if (((bitField0 & 0x00000002) == 0x00000002) &&
            cmdUser != TreeNode.getDefaultInstance()) {
          cmdUser =
            TreeNode.newBuilder(cmdUser).mergeFromMessage(value).buildUnchecked();
        } else {
          cmdUser = value;
        }

        bitField0 |= 0x00000002;
        return this;
      }
    }

    static {
      defaultInstance = new Command(true);
      defaultInstance.initFields();
    }
  }

  public interface CommandOrBuilder extends MessageLiteOrBuilder {
  }

  /**
   * Outermost message, with a required string at field 1 and a repeated list of Command at field
   * 2. isInitialized requires field 1 and checks each command, so a single command without cmd
   * fails the whole message.
   */
  public static final class UserCommands extends
      GeneratedMessageLite
      implements UserCommandsOrBuilder {
    private static final long serialVersionUID = 0L;
    // Use UserCommands.newBuilder() to construct.
    private UserCommands(GeneratedMessageLite.Builder builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private UserCommands(boolean noInit) { this.unknownFields = ByteString.EMPTY;}

    private static final UserCommands defaultInstance;
    public static UserCommands getDefaultInstance() {
      return defaultInstance;
    }

    public UserCommands getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final ByteString unknownFields;
    /**
     * Tag 10 is the user name and tag 18 is one Command appended in wire order.
     */
    private UserCommands(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;

      // Fields this parser does not know are kept as raw bytes.
      ByteString.Output unknownFieldsOutput =
          ByteString.newOutput();
      CodedOutputStream unknownFieldsCodedOutput =
          CodedOutputStream.newInstance(
              unknownFieldsOutput);
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              userName_ = bs;
              break;
            }
            case 18: {
              // The first command replaces the shared empty list with a private ArrayList; the
              // finally block later wraps it read-only.
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                commandContainer_ = new ArrayList<Command>();
                mutable_bitField0_ |= 0x00000002;
              }
              commandContainer_.add(input.readMessage(Command.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          commandContainer_ = Collections.unmodifiableList(commandContainer_);
        }
        try {
          unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
          // The bytes collected so far are kept.
        } finally {
          unknownFields = unknownFieldsOutput.toByteString();
        }
        makeExtensionsImmutable();
      }
    }

    public static Parser<UserCommands> PARSER =
        new AbstractParser<UserCommands>() {
      public UserCommands parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new UserCommands(input, extensionRegistry);
      }
    };

    @Override
    public Parser<UserCommands> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int USER_NAME_FIELD_NUMBER = 1;
    private Object userName_;
    public boolean hasUserName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getUserName() {
      Object ref = userName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          userName_ = s;
        }
        return s;
      }
    }
    public ByteString
        getUserNameBytes() {
      Object ref = userName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        userName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int COMMAND_CONTAINER_FIELD_NUMBER = 2;
    /**
     * Holds the shared empty list or a read-only list, returned directly by the getters below.
     */
    private List<Command> commandContainer_;
    public List<Command> getCommandContainerList() {
      return commandContainer_;
    }
    public List<? extends CommandOrBuilder>
        getCommandContainerOrBuilderList() {
      return commandContainer_;
    }
    public int getCommandContainerCount() {
      return commandContainer_.size();
    }
    public Command getCommandContainer(int index) {
      return commandContainer_.get(index);
    }
    public CommandOrBuilder getCommandContainerOrBuilder(
        int index) {
      return commandContainer_.get(index);
    }

    private void initFields() {
      userName_ = "";
      commandContainer_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Checks the user name, then each command in list order; the first failing command stops the
     * loop and caches 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasUserName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getCommandContainerCount(); i++) {
        if (!getCommandContainer(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getUserNameBytes());
      }
      for (int i = 0; i < commandContainer_.size(); i++) {
        output.writeMessage(2, commandContainer_.get(i));
      }
      output.writeRawBytes(unknownFields);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Example: userName "u" and one command with cmd "x" (3 bytes) give 3 + (1 + 1 + 3) = 8 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getUserNameBytes());
      }
      for (int i = 0; i < commandContainer_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, commandContainer_.get(i));
      }
      size += unknownFields.size();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static UserCommands parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static UserCommands parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static UserCommands parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static UserCommands parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static UserCommands parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static UserCommands parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static UserCommands parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static UserCommands parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static UserCommands parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static UserCommands parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static UserCommandsBuilder newBuilder() { return UserCommandsBuilder.create(); }

    public UserCommandsBuilder newBuilderForType() { return newBuilder(); }
    public static UserCommandsBuilder newBuilder(UserCommands prototype) {
      return newBuilder().mergeFromMessage(prototype);
    }

    public UserCommandsBuilder toBuilder() { return newBuilder(this); }

    /**
     * Bit 0x01 marks userName as present and bit 0x02 marks ownership of the command list.
     */
    public static final class UserCommandsBuilder extends
        Builder
        implements UserCommandsOrBuilder {
      private UserCommandsBuilder() {
        super();
        initBuilder();
      }

      // Nothing to set up beyond the field defaults.
      private void initBuilder() {
      }

      private static UserCommandsBuilder create() {
        UserCommandsBuilder builder = new UserCommandsBuilder();
        return builder;
      }

      @Override
      public MessageLite build() {
        return buildChecked();
      }

      @Override
      public MessageLite buildPartial() {
        return buildUnchecked();
      }

      @Override
      public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
        return mergeFromMessage((UserCommands) other);
      }

      public UserCommandsBuilder clear() {
        super.clear();
        userName = "";
        bitField0 = (bitField0 & ~0x00000001);
        commandContainer = Collections.emptyList();
        bitField0 = (bitField0 & ~0x00000002);
        return this;
      }

      public UserCommandsBuilder clone() {
        return create().mergeFromMessage(buildUnchecked());
      }

      public UserCommands getDefaultInstanceForType() {
        return UserCommands.getDefaultInstance();
      }

      public UserCommands buildChecked() {
        UserCommands result = buildUnchecked();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies the userName presence bit, then freezes the command list and gives up ownership so
       * the built message and this builder can share it.
       */
      public UserCommands buildUnchecked() {
        UserCommands result = new UserCommands(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.userName_ = userName;
        if (((bitField0 & 0x00000002) == 0x00000002)) {
          commandContainer = Collections.unmodifiableList(commandContainer);
          bitField0 = (bitField0 & ~0x00000002);
        }
        result.commandContainer_ = commandContainer;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * userName present in other overwrites this builder's value. Commands are taken whole when
       * this builder has none; otherwise this builder copies its own list and appends other's
       * after its own.
       */
      public UserCommandsBuilder mergeFromMessage(UserCommands other) {
        if (other == UserCommands.getDefaultInstance()) return this;
        if (other.hasUserName()) {
          bitField0 |= 0x00000001;
          userName = other.userName_;
        }
        if (!other.commandContainer_.isEmpty()) {
          if (commandContainer.isEmpty()) {
            commandContainer = other.commandContainer_;
            bitField0 = (bitField0 & ~0x00000002);
          } else {
            ensureCommandContainerIsMutable();
            commandContainer.addAll(other.commandContainer_);
          }

        }

        this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
        return this;
      }

      public final boolean isInitialized() {
        if (!hasUserName()) {
          
          return false;
        }
        for (int i = 0; i < getCommandContainerCount(); i++) {
          if (!getCommandContainer(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      public UserCommandsBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        UserCommands parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (UserCommands) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFromMessage(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0;

      private Object userName = "";
      public boolean hasUserName() {
        return ((bitField0 & 0x00000001) == 0x00000001);
      }
      public UserCommandsBuilder setUserName(
          String value) {
        if (value == null) {
  throw new NullPointerException();
  }
  bitField0 |= 0x00000001;
        userName = value;
        return this;
      }
      private List<Command> commandContainer = Collections.emptyList();
      private void ensureCommandContainerIsMutable() {
		  if (!((bitField0 & 0x00000002) == 0x00000002)) {
    		commandContainer = new ArrayList<Command>(commandContainer);
    		bitField0 |= 0x00000002;
  		}
	  }
      public int getCommandContainerCount() {
        return commandContainer.size();
      }
      public Command getCommandContainer(int index) {
        return commandContainer.get(index);
      }
      /**
       * Rejects null but adds the message without checking isInitialized; that check happens only
       * when the whole builder goes through buildChecked.
       */
      public UserCommandsBuilder addCommandContainer(Command value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureCommandContainerIsMutable();
        commandContainer.add(value);

        return this;
      }
    }

    static {
      // Built at class load with an empty user name, the shared empty list and no presence bits.
      defaultInstance = new UserCommands(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Declares nothing itself; it types UserCommands' OrBuilder list getters.
   */
  public interface UserCommandsOrBuilder extends MessageLiteOrBuilder {
  }

}
