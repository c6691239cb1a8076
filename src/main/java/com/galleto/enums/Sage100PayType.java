package com.galleto.enums;

/**
 * Enum values accepted for Sage 100 time imports to determine the pay type associated with the time
 *
 * Pay type values accepted for Import: 1=Regular, 2=Overtime,3=Pay rate multiplier,4=Sick,5=Vacation,
 * 6=Holiday,7=Piece,8=Perdiem,9=Misc
 */
public enum Sage100PayType {
	REGULAR(1),
	OVERTIME(2),
	PAY_RATE_MULTIPLIER(3),
	SICK(4),
	VACATION(5),
	HOLIDAY(6),
	PIECE(7),
	PERDIEM(8),
	MISC(9);
	 
	 /**
	  * The numbering differs from PayType: here sick is 4 and holiday is 6, while PayType uses 5
	  * and 4. Convert by constant, not by int.
	  */
	 int intValue;
	 
	 private Sage100PayType(int intValue) {
	        this.intValue=intValue;
	 }

	public int getIntValue() {
		return intValue;
	}
}
