/*
 * Round-trips the render-texture parameter messages: a list holding one filled and one empty
 * entry, a single entry written by hand in unpacked repeated form, and an entry with a cleared
 * scalar. Each test serializes or builds bytes, parses them back with parseFrom and checks
 * presence through the has methods as well as the values.
 */
package com.google.vr.cardboard.api.proto.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;
import com.google.vr.cardboard.api.proto.nano.CardboardApiData.RenderTextureParamsListData.RenderTextureParamsData;
import com.google.vr.cardboard.api.proto.nano.CardboardApiData.RenderTextureParamsListData;

import org.junit.Test;

public class CardboardApiDataTest {

  @Test
  public void aListOfParamsSurvivesARoundTrip() throws Exception {
    RenderTextureParamsData left = new RenderTextureParamsData();
    // 1L << 40 does not fit in 32 bits, so reading it back intact shows the pointer is carried as
    // a 64-bit value.
    left.setNativePtr(1L << 40).setEyeType(0);
    left.textureSize = new int[] {1024, 768};
    left.eyeViewportBounds = new float[] {0f, 0f, 0.5f, 1f};
    left.eyeFov = new float[] {40f, 41f, 42f, 43f};
    RenderTextureParamsListData list = new RenderTextureParamsListData();
    // The second entry is left empty to check that the list still reads back two entries and that
    // nothing set on the first leaks into it.
    list.paramsData = new RenderTextureParamsData[] {left, new RenderTextureParamsData()};
    byte[] bytes = MessageNano.toByteArray(list);
    assertEquals(list.getSerializedSize(), bytes.length);

    RenderTextureParamsListData read = RenderTextureParamsListData.parseFrom(bytes);
    assertEquals(2, read.paramsData.length);
    RenderTextureParamsData first = read.paramsData[0];
    assertEquals(1L << 40, first.getNativePtr());
    assertTrue(first.hasEyeType());
    assertEquals(0, first.getEyeType());
    assertArrayEquals(new int[] {1024, 768}, first.textureSize);
    // A delta of 0f demands exact float equality, which holds because floats are written as their
    // raw 32 bits.
    assertArrayEquals(new float[] {0f, 0f, 0.5f, 1f}, first.eyeViewportBounds, 0f);
    assertArrayEquals(new float[] {40f, 41f, 42f, 43f}, first.eyeFov, 0f);
    RenderTextureParamsData second = read.paramsData[1];
    assertFalse(second.hasNativePtr());
    assertFalse(second.hasEyeType());
    // An empty repeated field reads back as a zero-length array, not null.
    assertEquals(0, second.textureSize.length);
  }

  @Test
  public void unpackedRepeatedValuesAreReadToo() throws Exception {
    // textureSize 5 and 6 as separate varints, one fov float (1.0f), each with its own tag.
    byte[] bytes = {16, 5, 16, 6, 37, 0, 0, (byte) 0x80, 0x3F};
    RenderTextureParamsData read = RenderTextureParamsData.parseFrom(bytes);
    assertArrayEquals(new int[] {5, 6}, read.textureSize);
    assertArrayEquals(new float[] {1f}, read.eyeFov, 0f);
  }

  @Test
  public void clearingAScalarDropsItFromTheOutput() throws Exception {
    RenderTextureParamsData data = new RenderTextureParamsData().setNativePtr(9).setEyeType(2);
    data.clearNativePtr();
    RenderTextureParamsData read = RenderTextureParamsData.parseFrom(MessageNano.toByteArray(data));
    assertFalse(read.hasNativePtr());
    assertEquals(2, read.getEyeType());
  }
}
