/*
 * Round-trips PlayerStats through the nano protobuf runtime: each test writes or hand-builds
 * bytes, parses them with MessageNano.mergeFrom into a fresh message and checks the fields.
 * Together the tests cover set versus unset fields, tags the class does not know, and a tag that
 * appears twice.
 */
package app.stats.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class PlayerStatsTest {

  @Test
  public void setFieldsSurviveARoundTripAndTheRestStayAbsent() throws Exception {
    PlayerStats stats = new PlayerStats();
    stats.field1 = 5;
    stats.field7 = 300;
    stats.field19 = -3;
    byte[] bytes = MessageNano.toByteArray(stats);
    // getSerializedSize must agree with the real output length, since MessageNano.toByteArray
    // sizes its buffer from it.
    assertEquals(stats.getSerializedSize(), bytes.length);

    PlayerStats read = MessageNano.mergeFrom(new PlayerStats(), bytes);
    assertEquals(Integer.valueOf(5), read.field1);
    assertEquals(Integer.valueOf(300), read.field7);
    assertEquals(Integer.valueOf(-3), read.field19);
    // Unset fields read back as null rather than zero, so a reader can tell an absent field from
    // 0.
    assertNull(read.field2);
    assertNull(read.field18);
  }

  @Test
  public void anUnknownFieldIsKeptThroughARoundTrip() throws Exception {
    // field 2 = 7, then field 25 (varint) = 99, which PlayerStats does not know.
    byte[] bytes = {16, 7, (byte) 0xC8, 0x01, 99};
    PlayerStats read = MessageNano.mergeFrom(new PlayerStats(), bytes);
    assertEquals(Integer.valueOf(7), read.field2);
    assertArrayEquals(bytes, MessageNano.toByteArray(read));
  }

  @Test
  public void aRepeatedTagKeepsTheLastValue() throws Exception {
    byte[] bytes = {8, 1, 8, 2};
    assertEquals(Integer.valueOf(2), MessageNano.mergeFrom(new PlayerStats(), bytes).field1);
  }
}
