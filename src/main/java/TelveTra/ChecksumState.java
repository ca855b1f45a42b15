/*
 * Holds three int registers that reset seeds with fixed constants and then mixes with each key
 * byte. update feeds the byte through CrcHelper into state0, stirs state0's low byte into state1
 * with a multiply-add, then passes state1's top byte into state2 through CrcHelper. nextByte reads
 * state2 without changing any register.
 */
package TelveTra;

class ChecksumState {

  private int state0, state1, state2;

  public ChecksumState() {
    super();
    state0 = 0;
    state1 = 0;
    state2 = 0;
  }


  public ChecksumState(byte[] key) {
    this();
    reset(key);
  }


  public void reset(byte[] key) {
    state0 = 0x12345678;
    state1 = 0x23456789;
    state2 = 0x34567890;

    updateAll(key);
  }


  public byte nextByte() {
    int temp = (state2 & 0xFFFF) | 2;
    return (byte) ((temp * ( temp ^ 1 )) >> 8);
  }


  public void update(byte c) {
    state0 = CrcHelper.update(state0, c);
    state1 += (state0 & 0xFF);
    state1 = state1 * 134775813 + 1;
    c = (byte) (state1 >> 24);
    state2 = CrcHelper.update(state2, c);
  }


  public void updateAll(byte[] key) {
    for (int i = 0; i < key.length; i++) {
      update(key[i]);
    }
  }
}
