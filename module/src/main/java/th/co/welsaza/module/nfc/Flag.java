/*
 * Reply flag bytes; getName names only B_ACK, and any other byte gives "NULL".
 */
package th.co.welsaza.module.nfc;

public class Flag {
	public final static byte B_ACK = 0x1a,
			B_NAK = (byte) 0x80,	NULL = 0x00;
	
	public String getName(byte flag) {
		switch (flag) {
		case  B_ACK: return "B_ACK";
		}
		return "NULL";
	}
}
