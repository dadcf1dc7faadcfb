/*
 * Holds integer identifiers for application variants, numbered 1 through 41 with no gaps or
 * repeats. The field app names the selected variant and holds 21, which is the value of
 * APPLICATION_ALMAGROUP.
 */
package com.belnevel.mediaapp;

class ApplicationConfig
{
	/**
	 * None of these fields is final, so they are not compile-time constants. They cannot serve as
	 * switch case labels, and any code may reassign them at run time, which would change every
	 * comparison against them.
	 */
	public static int APPLICATION_SMOTRESHKA      = 1;
	public static int APPLICATION_SMOTRESHKA_SBER = 2;
	public static int APPLICATION_GETT            = 3;
	public static int APPLICATION_ACTIVTV         = 4;
	public static int APPLICATION_ALMATV          = 5;
	public static int APPLICATION_SAMSUNGTV       = 6;
	public static int APPLICATION_SEVENSKYTV      = 7;
	public static int APPLICATION_TELEKARTA       = 8;

	public static int APPLICATION_ALTELTV         = 9;
	public static int APPLICATION_CELLCARDTV      = 10;
	public static int APPLICATION_BEELINETV       = 11;
	public static int APPLICATION_TELE2TV         = 12;
	public static int APPLICATION_KTTV            = 13;
	public static int APPLICATION_MTSTV           = 14;
	public static int APPLICATION_MTSHOTELS       = 15;
	public static int APPLICATION_TATTELEKOMTV    = 16;
	public static int APPLICATION_BEETV           = 17;
	public static int APPLICATION_TTKTV           = 18;
	public static int APPLICATION_BEELINEAMTV     = 19;
	public static int APPLICATION_OTV             = 20;

	public static int APPLICATION_ALMAGROUP       = 21;
	public static int APPLICATION_NTVPLUS         = 22;
	public static int APPLICATION_GALAMTV         = 23; 
	public static int APPLICATION_DARPLAY         = 24;
	public static int APPLICATION_VIRGIN          = 25;
	public static int APPLICATION_UFANET          = 26;
	public static int APPLICATION_AKADOTV         = 27;
	public static int APPLICATION_ZELENAYATV      = 28;
	public static int APPLICATION_MGTS            = 29;
	public static int APPLICATION_PROGTEH         = 30;
	public static int APPLICATION_GPM             = 31;
	public static int APPLICATION_CHANNELONE      = 32;
	public static int APPLICATION_TNT             = 33;
	public static int APPLICATION_QWERTY          = 34;
	public static int APPLICATION_SETANTA         = 35;
	public static int APPLICATION_RZD          	  = 36;
	public static int APPLICATION_KAZTELEKOM      = 37;
	public static int APPLICATION_TRICOLOR        = 38;
	public static int APPLICATION_METROSET        = 39;
	public static int APPLICATION_RTVI            = 40;
	public static int APPLICATION_MEGAITV         = 41;

	/**
	 * Compare app with the constants above to branch per variant; a value outside 1 to 41 matches
	 * none of them.
	 */
	public static int app = 21;
}
