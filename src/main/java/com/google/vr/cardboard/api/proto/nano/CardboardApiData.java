/*
 * Defines protocol buffer nano messages for per-eye render texture parameters. A list message
 * holds repeated RenderTextureParamsData entries. Each entry carries an optional native pointer,
 * texture size integers, eye viewport bound and field-of-view floats, and an optional eye type. A
 * message starts from clear(), is filled by mergeFrom or by its setters and public arrays, and is
 * written by writeTo, whose field order must match computeSerializedSize so the length prefixes
 * agree. Repeated fields accept packed and unpacked input, append on merge, and are always written
 * packed.
 */
package com.google.vr.cardboard.api.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The interface declares no members of its own and only nests the message classes.
 */
public interface CardboardApiData
{
    /**
     * Carries a single repeated message field, number 1, whose entries are each written as a
     * separate length-delimited record.
     */
    public static final class RenderTextureParamsListData extends MessageNano
    {
        /**
         * Holds one shared zero-length array, created lazily; volatile ensures that a thread
         * passing the unlocked check sees the fully published array.
         */
        private static volatile RenderTextureParamsListData[] _emptyArray;
        /**
         * Null elements are allowed here and are skipped by both computeSerializedSize and
         * writeTo, so they vanish after a round trip.
         */
        public RenderTextureParamsData[] paramsData;

        public RenderTextureParamsListData()
        {
            clear();
        }

        public static RenderTextureParamsListData[] emptyArray()
        {
            // The unlocked check avoids taking the lock once the array exists, and the second
            // check inside the lock stops two racing threads from each creating one.
            if (_emptyArray == null)
            {
                synchronized (InternalNano.LAZY_INIT_LOCK)
                {
                    if (_emptyArray == null)
                    {
                        _emptyArray = new RenderTextureParamsListData[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static RenderTextureParamsListData parseFrom(CodedInputByteBufferNano input)
            throws IOException
        {
            // Reads fields until the input reports tag 0 or an unskippable tag, so the whole
            // remaining buffer or current limit is consumed.
            return (new RenderTextureParamsListData()).mergeFrom(input);
        }

        public static RenderTextureParamsListData parseFrom(byte data[])
            throws InvalidProtocolBufferNanoException
        {
            // The byte-array form delegates to MessageNano, which reports malformed data as
            // InvalidProtocolBufferNanoException rather than a plain IOException.
            return MessageNano.mergeFrom(new RenderTextureParamsListData(), data);
        }

        public RenderTextureParamsListData clear()
        {
            // Resets to the shared empty array rather than null, so callers can iterate without a
            // null check; merging later replaces it with a new array instead of writing into it.
            paramsData = RenderTextureParamsData.emptyArray();
            // -1 marks the cached serialized size as not yet computed, so it is measured again
            // before the next write.
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize()
        {
            // The base class contributes its own size first, matching the super.writeTo call that
            // writeTo makes last.
            int size = super.computeSerializedSize();
            if (paramsData != null && paramsData.length > 0)
            {
                for (int i = 0; i < paramsData.length; i++)
                {
                    RenderTextureParamsData rendertextureparamsdata = paramsData[i];
                    if (rendertextureparamsdata != null)
                    {
                        // Each entry costs its tag byte, a varint length and the nested message
                        // size, all counted by computeMessageSize.
                        size += CodedOutputByteBufferNano.computeMessageSize(1, rendertextureparamsdata);
                    }
                }

            }
            return size;
        }

        @Override
        public RenderTextureParamsListData mergeFrom(CodedInputByteBufferNano input)
            throws IOException
        {
            do
            {
                // readTag returns 0 at the end of the input or the current limit, which ends the
                // loop through case 0.
                int tag = input.readTag();
                switch (tag)
                {
                case 0:
                    return this;

                default:
                    // Unrecognized fields are skipped; a false result, as for an end-group tag,
                    // stops parsing and returns what was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag))
                    {
                        return this;
                    }
                    break;

                // Tag 10 is field 1 with the length-delimited wire type.
                case 10:
                    // Counts how many consecutive tag-10 records start here, including the one
                    // just read, and leaves the input positioned at the current record, so the
                    // count is at least 1.
                    int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int index;
                    RenderTextureParamsData newData[];
                    if (paramsData == null)
                    {
                        index = 0;
                    } else
                    {
                        index = paramsData.length;
                    }
                    // New entries are appended after any existing ones; for example, 2 existing
                    // entries and 3 consecutive records give an array of 5 with slots 2 to 4
                    // filled from the input.
                    newData = new RenderTextureParamsData[index + count];
                    if (index != 0)
                    {
                        System.arraycopy(paramsData, 0, newData, 0, index);
                    }
                    // Every entry but the last is followed by readTag to consume the next tag 10
                    // that the count guarantees; the last entry's trailing tag is left for the
                    // outer loop to read and dispatch.
                    for (; index < -1 + newData.length; index++)
                    {
                        newData[index] = new RenderTextureParamsData();
                        input.readMessage(newData[index]);
                        input.readTag();
                    }

                    newData[index] = new RenderTextureParamsData();
                    input.readMessage(newData[index]);
                    paramsData = newData;
                    break;
                }
            } while (true);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
            throws IOException
        {
            if (paramsData != null && paramsData.length > 0)
            {
                for (int i = 0; i < paramsData.length; i++)
                {
                    RenderTextureParamsData rendertextureparamsdata = paramsData[i];
                    if (rendertextureparamsdata != null)
                    {
                        // Writes each non-null entry as field 1 in array order, the same entries
                        // computeSerializedSize counted.
                        output.writeMessage(1, rendertextureparamsdata);
                    }
                }

            }
            super.writeTo(output);
        }

        /**
         * Fields 1 and 5 are optional scalars tracked by presence bits; fields 2, 3 and 4 are
         * repeated arrays whose emptiness alone decides whether they are written.
         */
        public static final class RenderTextureParamsData extends MessageNano
        {
            private static volatile RenderTextureParamsData _emptyArray[];
            /**
             * Bit value 1 records that nativePtr_ was set and bit value 2 that eyeType_ was set,
             * independently of the stored values.
             */
            private int bitField0_;
            /**
             * Field 4, written as packed 4-byte floats.
             */
            public float eyeFov[];
            private int eyeType_;
            /**
             * Field 3, written as packed 4-byte floats.
             */
            public float eyeViewportBounds[];
            private long nativePtr_;
            /**
             * Field 2, written as packed varint int32 values.
             */
            public int textureSize[];

            public static RenderTextureParamsData[] emptyArray()
            {
                if (_emptyArray == null)
                {
                    synchronized (InternalNano.LAZY_INIT_LOCK)
                    {
                        if (_emptyArray == null)
                        {
                            _emptyArray = new RenderTextureParamsData[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public static RenderTextureParamsData parseFrom(CodedInputByteBufferNano input)
                throws IOException
            {
                return (new RenderTextureParamsData()).mergeFrom(input);
            }

            public static RenderTextureParamsData parseFrom(byte data[])
                throws InvalidProtocolBufferNanoException
            {
                return MessageNano.mergeFrom(new RenderTextureParamsData(), data);
            }

            public RenderTextureParamsData clear()
            {
                bitField0_ = 0;
                nativePtr_ = 0L;
                textureSize = WireFormatNano.EMPTY_INT_ARRAY;
                eyeViewportBounds = WireFormatNano.EMPTY_FLOAT_ARRAY;
                eyeFov = WireFormatNano.EMPTY_FLOAT_ARRAY;
                eyeType_ = 0;
                cachedSize = -1;
                return this;
            }

            public RenderTextureParamsData clearEyeType()
            {
                eyeType_ = 0;
                // The mask clears only bit value 2, leaving the nativePtr_ presence bit untouched.
                bitField0_ = 0xfffffffd & bitField0_;
                return this;
            }

            public RenderTextureParamsData clearNativePtr()
            {
                nativePtr_ = 0L;
                // The mask clears only bit value 1, so a later write omits field 1 altogether.
                bitField0_ = 0xfffffffe & bitField0_;
                return this;
            }

            @Override
            protected int computeSerializedSize()
            {
                int size = super.computeSerializedSize();
                // Presence, not a nonzero value, decides inclusion, so setNativePtr(0) still puts
                // field 1 on the wire.
                if ((bitField0_ & 1) != 0)
                {
                    size += CodedOutputByteBufferNano.computeInt64Size(1, nativePtr_);
                }
                if (textureSize != null && textureSize.length > 0)
                {
                    int dataSize = 0;
                    for (int i = 0; i < textureSize.length; i++)
                    {
                        dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(textureSize[i]);
                    }

                    // Adds one tag byte for the packed tag 18, the varint length prefix and the
                    // payload; for example {1920, 1080} needs 2 bytes per value, so dataSize is 4
                    // and the field totals 6 bytes.
                    size = size + dataSize + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
                }
                if (eyeViewportBounds != null && eyeViewportBounds.length > 0)
                {
                    // Floats are fixed 4 bytes each, so 4 viewport bounds give 16 payload bytes
                    // plus 1 tag byte and 1 length byte, 18 in all.
                    int boundsSize = 4 * eyeViewportBounds.length;
                    size = boundsSize + size + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(boundsSize);
                }
                if (eyeFov != null && eyeFov.length > 0)
                {
                    int fovSize = 4 * eyeFov.length;
                    size = fovSize + size + 1 + CodedOutputByteBufferNano.computeRawVarint32Size(fovSize);
                }
                if ((bitField0_ & 2) != 0)
                {
                    // A negative eyeType_ is sign-extended as a varint and so costs 10 bytes plus
                    // the tag.
                    size += CodedOutputByteBufferNano.computeInt32Size(5, eyeType_);
                }
                return size;
            }

            public int getEyeType()
            {
                return eyeType_;
            }

            public long getNativePtr()
            {
                return nativePtr_;
            }

            public boolean hasEyeType()
            {
                return (2 & bitField0_) != 0;
            }

            public boolean hasNativePtr()
            {
                return (1 & bitField0_) != 0;
            }

            @Override
            public RenderTextureParamsData mergeFrom(CodedInputByteBufferNano input)
                throws IOException
            {
                do
                {
                    int tag = input.readTag();
                    switch (tag)
                    {
                    case 0:
                        return this;

                    // Tag 8 is field 1 as a varint; a repeated occurrence overwrites the earlier
                    // value, so the last one wins.
                    case 8:
                        nativePtr_ = input.readInt64();
                        bitField0_ = 1 | bitField0_;
                        break;

                    // Tag 16 is field 2 in unpacked form; consecutive values are counted and
                    // appended just as the list message does with its entries.
                    case 16:
                        int textureCount = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                        int textureIndex;
                        int newTextureSize[];
                        if (textureSize == null)
                        {
                            textureIndex = 0;
                        } else
                        {
                            textureIndex = textureSize.length;
                        }
                        newTextureSize = new int[textureCount + textureIndex];
                        if (textureIndex != 0)
                        {
                            System.arraycopy(textureSize, 0, newTextureSize, 0, textureIndex);
                        }
                        for (; textureIndex < -1 + newTextureSize.length; textureIndex++)
                        {
                            newTextureSize[textureIndex] = input.readInt32();
                            input.readTag();
                        }

                        newTextureSize[textureIndex] = input.readInt32();
                        textureSize = newTextureSize;
                        break;

                    // Tag 18 is field 2 in packed form. Varints vary in length, so a first pass
                    // counts values up to the limit, then the input is rewound and read again into
                    // an array of the exact size.
                    case 18:
                        // pushLimit confines reads to the declared byte length and returns the
                        // previous limit, which popLimit restores once the values are read.
                        int textureLimit = input.pushLimit(input.readRawVarint32());
                        int startPosition = input.getPosition();
                        int packedTextureCount = 0;
                        for (; input.getBytesUntilLimit() > 0; packedTextureCount++)
                        {
                            input.readInt32();
                        }

                        // Rewinding to the start of the payload is what allows the second pass to
                        // reread the values the counting pass consumed.
                        input.rewindToPosition(startPosition);
                        int packedTextureIndex;
                        int packedTextureSize[];
                        if (textureSize == null)
                        {
                            packedTextureIndex = 0;
                        } else
                        {
                            packedTextureIndex = textureSize.length;
                        }
                        packedTextureSize = new int[packedTextureCount + packedTextureIndex];
                        if (packedTextureIndex != 0)
                        {
                            System.arraycopy(textureSize, 0, packedTextureSize, 0, packedTextureIndex);
                        }
                        for (; packedTextureIndex < packedTextureSize.length; packedTextureIndex++)
                        {
                            packedTextureSize[packedTextureIndex] = input.readInt32();
                        }

                        textureSize = packedTextureSize;
                        input.popLimit(textureLimit);
                        break;

                    // Tag 29 is field 3 with the 32-bit fixed wire type, that is, one unpacked
                    // float per record.
                    case 29:
                        int boundsCount = WireFormatNano.getRepeatedFieldArrayLength(input, 29);
                        int boundsIndex;
                        float newBounds[];
                        if (eyeViewportBounds == null)
                        {
                            boundsIndex = 0;
                        } else
                        {
                            boundsIndex = eyeViewportBounds.length;
                        }
                        newBounds = new float[boundsCount + boundsIndex];
                        if (boundsIndex != 0)
                        {
                            System.arraycopy(eyeViewportBounds, 0, newBounds, 0, boundsIndex);
                        }
                        for (; boundsIndex < -1 + newBounds.length; boundsIndex++)
                        {
                            newBounds[boundsIndex] = input.readFloat();
                            input.readTag();
                        }

                        newBounds[boundsIndex] = input.readFloat();
                        eyeViewportBounds = newBounds;
                        break;

                    // Tag 26 is field 3 packed; with fixed 4-byte floats the count follows
                    // directly from the length, so 16 bytes give 4 values and no counting pass is
                    // needed.
                    case 26:
                        int boundsLength = input.readRawVarint32();
                        int boundsLimit = input.pushLimit(boundsLength);
                        int packedBoundsCount = boundsLength / 4;
                        int packedBoundsIndex;
                        float packedBounds[];
                        if (eyeViewportBounds == null)
                        {
                            packedBoundsIndex = 0;
                        } else
                        {
                            packedBoundsIndex = eyeViewportBounds.length;
                        }
                        packedBounds = new float[packedBoundsCount + packedBoundsIndex];
                        if (packedBoundsIndex != 0)
                        {
                            System.arraycopy(eyeViewportBounds, 0, packedBounds, 0, packedBoundsIndex);
                        }
                        for (; packedBoundsIndex < packedBounds.length; packedBoundsIndex++)
                        {
                            packedBounds[packedBoundsIndex] = input.readFloat();
                        }

                        eyeViewportBounds = packedBounds;
                        input.popLimit(boundsLimit);
                        break;

                    // Tag 37 is field 4 unpacked, handled in the same way as the unpacked viewport
                    // bounds.
                    case 37:
                        int fovCount = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
                        int fovIndex;
                        float newFov[];
                        if (eyeFov == null)
                        {
                            fovIndex = 0;
                        } else
                        {
                            fovIndex = eyeFov.length;
                        }
                        newFov = new float[fovCount + fovIndex];
                        if (fovIndex != 0)
                        {
                            System.arraycopy(eyeFov, 0, newFov, 0, fovIndex);
                        }
                        for (; fovIndex < -1 + newFov.length; fovIndex++)
                        {
                            newFov[fovIndex] = input.readFloat();
                            input.readTag();
                        }

                        newFov[fovIndex] = input.readFloat();
                        eyeFov = newFov;
                        break;

                    // Tag 34 is field 4 packed; the count is the byte length divided by 4, and new
                    // values are appended after any existing ones.
                    case 34:
                        int fovLength = input.readRawVarint32();
                        int fovLimit = input.pushLimit(fovLength);
                        int packedFovCount = fovLength / 4;
                        int packedFovIndex;
                        float packedFov[];
                        if (eyeFov == null)
                        {
                            packedFovIndex = 0;
                        } else
                        {
                            packedFovIndex = eyeFov.length;
                        }
                        packedFov = new float[packedFovCount + packedFovIndex];
                        if (packedFovIndex != 0)
                        {
                            System.arraycopy(eyeFov, 0, packedFov, 0, packedFovIndex);
                        }
                        for (; packedFovIndex < packedFov.length; packedFovIndex++)
                        {
                            packedFov[packedFovIndex] = input.readFloat();
                        }

                        eyeFov = packedFov;
                        input.popLimit(fovLimit);
                        break;

                    // Tag 40 is field 5 as a varint; like nativePtr_, the last occurrence wins and
                    // the presence bit is set.
                    case 40:
                        eyeType_ = input.readInt32();
                        bitField0_ = 2 | bitField0_;
                        break;

                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag))
                        {
                            return this;
                        }
                        break;
                    }
                } while (true);
            }

            /**
             * Sets the presence bit along with the value and returns this, so calls can be
             * chained.
             */
            public RenderTextureParamsData setEyeType(int value)
            {
                eyeType_ = value;
                bitField0_ = 2 | bitField0_;
                return this;
            }

            public RenderTextureParamsData setNativePtr(long value)
            {
                nativePtr_ = value;
                bitField0_ = 1 | bitField0_;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                throws IOException
            {
                // Fields are written in the same order and under the same conditions as
                // computeSerializedSize, which keeps the measured size equal to the bytes written.
                if ((bitField0_ & 1) != 0)
                {
                    output.writeInt64(1, nativePtr_);
                }
                if (textureSize != null && textureSize.length > 0)
                {
                    int dataSize = 0;
                    for (int i = 0; i < textureSize.length; i++)
                    {
                        dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(textureSize[i]);
                    }

                    // 18 is field 2 with the length-delimited wire type, written raw as the single
                    // tag byte counted in the size; the values then follow without tags.
                    output.writeRawVarint32(18);
                    output.writeRawVarint32(dataSize);
                    for (int i = 0; i < textureSize.length; i++)
                    {
                        output.writeInt32NoTag(textureSize[i]);
                    }

                }
                if (eyeViewportBounds != null && eyeViewportBounds.length > 0)
                {
                    int boundsSize = 4 * eyeViewportBounds.length;
                    // 26 is field 3 packed, followed by the length of 4 bytes per float.
                    output.writeRawVarint32(26);
                    output.writeRawVarint32(boundsSize);
                    for (int i = 0; i < eyeViewportBounds.length; i++)
                    {
                        output.writeFloatNoTag(eyeViewportBounds[i]);
                    }

                }
                if (eyeFov != null && eyeFov.length > 0)
                {
                    int fovSize = 4 * eyeFov.length;
                    // 34 is field 4 packed; even unpacked input is re-emitted in this form.
                    output.writeRawVarint32(34);
                    output.writeRawVarint32(fovSize);
                    for (int i = 0; i < eyeFov.length; i++)
                    {
                        output.writeFloatNoTag(eyeFov[i]);
                    }

                }
                if ((bitField0_ & 2) != 0)
                {
                    output.writeInt32(5, eyeType_);
                }
                super.writeTo(output);
            }

            /**
             * Calls clear so that a new message starts with no presence bits set, shared empty
             * arrays and an unknown cached size.
             */
            public RenderTextureParamsData()
            {
                clear();
            }
        }

    }

}
