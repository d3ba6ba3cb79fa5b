/*
 * A protobuf nano message that holds nineteen optional int32 values, numbered 1 to 19 on the wire.
 * Each value is a boxed Integer, and null means the value is absent. readFrom fills the fields
 * from a coded input stream and keeps tags it does not know as unknown field data.
 * computeSerializedSize and writeTo walk the same non-null fields in field-number order. The base
 * class appends the unknown data after them, so a parse followed by a write keeps fields this
 * class does not define.
 */
package app.stats.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class PlayerStats extends ExtendableMessageNano<PlayerStats> implements Cloneable {
	
	/**
	 * Null keeps the field out of both the size count and the output, which is not the same as an
	 * explicit 0; a 0 is still written.
	 */
	public Integer field1 = null;
	public Integer field2 = null;
	public Integer field3 = null;
	public Integer field4 = null;
	public Integer field5 = null;
	public Integer field6 = null;
	public Integer field7 = null;
	public Integer field8 = null;
	public Integer field9 = null;
	public Integer field10 = null;
	public Integer field11 = null;
	public Integer field12 = null;
	public Integer field13 = null;
	public Integer field14 = null;
	public Integer field15 = null;
	public Integer field16 = null;
	public Integer field17 = null;
	public Integer field18 = null;
	public Integer field19 = null;
		
	public PlayerStats() {
		this.clear();
	}
	
	/**
	 * The constructor calls this, and callers can call it to reuse an instance; it returns this so
	 * calls can be chained.
	 */
	public final PlayerStats clear() {
// @formatter:off
		this.field1 = null;
		this.field2 = null;
		this.field3 = null;
		this.field4 = null;
		this.field5 = null;
		this.field6 = null;
		this.field19 = null;
		this.field7 = null;
		this.field8 = null;
		this.field9 = null;
		this.field10 = null;
		this.field11 = null;
		this.field12 = null;
		this.field13 = null;
		this.field14 = null;
		this.field15 = null;
		this.field16 = null;
		this.field17 = null;
		this.field18 = null;
		this.unknownFieldData = null;
		// -1 marks the cached size as not yet computed, so the next size query recomputes it
		// rather than reusing a stale value.
		this.cachedSize = -1;
		return this;
// @formatter:on
	}
	
	@Override
	public final PlayerStats clone() {
		// The class implements Cloneable, so super.clone() is not expected to throw; the
		// AssertionError only guards that assumption.
		try {
			return (PlayerStats) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Fields are not cleared first, so values missing from the input keep what they held before,
	 * and a tag that repeats overwrites the earlier value. Each tag is the field number shifted
	 * left by 3, ORed with wire type 0 (varint).
	 */
	public final PlayerStats readFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			
			int tag = input.readTag();
			switch (tag) {
			
			// Tags that do not match a case are stored as unknown fields; when storeUnknownField
			// returns false, parsing stops and the message is returned as it stands.
			default:
				if (!super.storeUnknownField(input, tag)) {
					return this;
				}
				break;
			// readTag returns 0 at the end of the input, which ends a normal parse.
			case 0:
				return this;
			// 8 = 1 << 3 | 0, so this tag is field 1 sent as a varint.
			case 8:
				this.field1 = input.readInt32();
				break;
			case 16:
				this.field2 = input.readInt32();
				break;
			case 24:
				this.field3 = input.readInt32();
				break;
			case 32:
				this.field4 = input.readInt32();
				break;
			case 40:
				this.field5 = input.readInt32();
				break;
			case 48:
				this.field6 = input.readInt32();
				break;
			case 56:
				this.field7 = input.readInt32();
				break;
			case 64:
				this.field8 = input.readInt32();
				break;
			case 72:
				this.field9 = input.readInt32();
				break;
			case 80:
				this.field10 = input.readInt32();
				break;
			case 88:
				this.field11 = input.readInt32();
				break;
			case 96:
				this.field12 = input.readInt32();
				break;
			case 104:
				this.field13 = input.readInt32();
				break;
			case 112:
				this.field14 = input.readInt32();
				break;
			case 120:
				this.field15 = input.readInt32();
				break;
			// From field 16 on, the tag is 128 or more, so its varint takes two bytes on the wire
			// instead of one.
			case 128:
				this.field16 = input.readInt32();
				break;
			case 136:
				this.field17 = input.readInt32();
				break;
			case 144:
				this.field18 = input.readInt32();
				break;
			case 152:
				this.field19 = input.readInt32();
				break;
			}
		}
	}
	
	@Override
	protected final int computeSerializedSize() {
		
		// The base size already includes the bytes of any stored unknown fields.
		int r = super.computeSerializedSize();
		
		if (this.field1 != null) {
			// Example: field1 = 5 costs 1 tag byte plus 1 value byte, so 2 bytes. A negative value
			// is sign-extended and always takes 10 value bytes.
			r += CodedOutputByteBufferNano.computeInt32Size(1, this.field1);
		}
		
		if (this.field2 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(2, this.field2);
		}
		
		if (this.field3 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(3, this.field3);
		}
		
		if (this.field4 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(4, this.field4);
		}
		
		if (this.field5 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(5, this.field5);
		}
		
		if (this.field6 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(6, this.field6);
		}
		
		if (this.field7 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(7, this.field7);
		}
		
		if (this.field8 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(8, this.field8);
		}
		
		if (this.field9 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(9, this.field9);
		}
		
		if (this.field10 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(10, this.field10);
		}
		
		if (this.field11 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(11, this.field11);
		}
		
		if (this.field12 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(12, this.field12);
		}
		
		if (this.field13 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(13, this.field13);
		}
		
		if (this.field14 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(14, this.field14);
		}
		
		if (this.field15 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(15, this.field15);
		}
		
		if (this.field16 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(16, this.field16);
		}
		
		if (this.field17 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(17, this.field17);
		}
		
		if (this.field18 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(18, this.field18);
		}
		
		if (this.field19 != null) {
			r += CodedOutputByteBufferNano.computeInt32Size(19, this.field19);
		}
		
		return r;
	}
	
	@Override
	public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		// Delegates to readFrom, so merging has the same keep-existing, last-tag-wins behaviour.
		return this.readFrom(input);
	}
	
	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		
		// Fields are written in ascending field-number order, matching the order
		// computeSerializedSize counts them in.
		if (this.field1 != null) {
			output.writeInt32(1, this.field1);
		}
		
		if (this.field2 != null) {
			output.writeInt32(2, this.field2);
		}
		
		if (this.field3 != null) {
			output.writeInt32(3, this.field3);
		}
		
		if (this.field4 != null) {
			output.writeInt32(4, this.field4);
		}
		
		if (this.field5 != null) {
			output.writeInt32(5, this.field5);
		}
		
		if (this.field6 != null) {
			output.writeInt32(6, this.field6);
		}
		
		if (this.field7 != null) {
			output.writeInt32(7, this.field7);
		}
		
		if (this.field8 != null) {
			output.writeInt32(8, this.field8);
		}
		
		if (this.field9 != null) {
			output.writeInt32(9, this.field9);
		}
		
		if (this.field10 != null) {
			output.writeInt32(10, this.field10);
		}
		
		if (this.field11 != null) {
			output.writeInt32(11, this.field11);
		}
		
		if (this.field12 != null) {
			output.writeInt32(12, this.field12);
		}
		
		if (this.field13 != null) {
			output.writeInt32(13, this.field13);
		}
		
		if (this.field14 != null) {
			output.writeInt32(14, this.field14);
		}
		
		if (this.field15 != null) {
			output.writeInt32(15, this.field15);
		}
		
		if (this.field16 != null) {
			output.writeInt32(16, this.field16);
		}
		
		if (this.field17 != null) {
			output.writeInt32(17, this.field17);
		}
		
		if (this.field18 != null) {
			output.writeInt32(18, this.field18);
		}
		
		if (this.field19 != null) {
			output.writeInt32(19, this.field19);
		}
		
		// Unknown fields kept by readFrom are written after all the known ones.
		super.writeTo(output);
	}
}
