/*
 * Holds two fixed tables that map a whole percent to a drawable resource id, one table per image
 * set. Each table lists 101 ids in ascending order, so index n, for n from 0 to 100, gives the
 * image whose name ends in n. A percent computed as the receivers here do it (level * 100 / scale)
 * can index a table without scaling. The arrays are public static final, but final fixes only the
 * reference, not the contents, so code in the package must treat them as read-only.
 */
package pl.jalrazo.beautiful.battery;

/**
 * Package-private final class with no instance members; only its static tables are used.
 */
final class Generated {
	/**
	 * The bb images, indexed 0 to 100. An index outside that range throws
	 * ArrayIndexOutOfBoundsException, so a caller must clamp first, unlike the nine-entry widget
	 * lists, which are clamped inside buildUpdate.
	 */
	public static final int theme0[] = new int[]{R.drawable.bb00, R.drawable.bb01, R.drawable.bb02,
			R.drawable.bb03, R.drawable.bb04, R.drawable.bb05, R.drawable.bb06,
			R.drawable.bb07, R.drawable.bb08, R.drawable.bb09, R.drawable.bb10,
			R.drawable.bb11, R.drawable.bb12, R.drawable.bb13, R.drawable.bb14,
			R.drawable.bb15, R.drawable.bb16, R.drawable.bb17, R.drawable.bb18,
			R.drawable.bb19, R.drawable.bb20, R.drawable.bb21,
			R.drawable.bb22, R.drawable.bb23, R.drawable.bb24, R.drawable.bb25,
			R.drawable.bb26, R.drawable.bb27, R.drawable.bb28, R.drawable.bb29,
			R.drawable.bb30, R.drawable.bb31, R.drawable.bb32, R.drawable.bb33,
			R.drawable.bb34, R.drawable.bb35, R.drawable.bb36, R.drawable.bb37,
			R.drawable.bb38, R.drawable.bb39, R.drawable.bb40, R.drawable.bb41,
			R.drawable.bb42, R.drawable.bb43, R.drawable.bb44, R.drawable.bb45,
			R.drawable.bb46, R.drawable.bb47, R.drawable.bb48, R.drawable.bb49,
			R.drawable.bb50, R.drawable.bb51, R.drawable.bb52, R.drawable.bb53,
			R.drawable.bb54, R.drawable.bb55, R.drawable.bb56, R.drawable.bb57,
			R.drawable.bb58, R.drawable.bb59, R.drawable.bb60, R.drawable.bb61,
			R.drawable.bb62, R.drawable.bb63, R.drawable.bb64, R.drawable.bb65,
			R.drawable.bb66, R.drawable.bb67, R.drawable.bb68, R.drawable.bb69,
			R.drawable.bb70, R.drawable.bb71, R.drawable.bb72, R.drawable.bb73,
			R.drawable.bb74, R.drawable.bb75, R.drawable.bb76, R.drawable.bb77,
			R.drawable.bb78, R.drawable.bb79, R.drawable.bb80, R.drawable.bb81,
			R.drawable.bb82, R.drawable.bb83, R.drawable.bb84, R.drawable.bb85,
			R.drawable.bb86, R.drawable.bb87, R.drawable.bb88, R.drawable.bb89,
			R.drawable.bb90, R.drawable.bb91, R.drawable.bb92, R.drawable.bb93,
			R.drawable.bb94, R.drawable.bb95, R.drawable.bb96, R.drawable.bb97,
			R.drawable.bb98, R.drawable.bb99, R.drawable.bb100};
	/**
	 * The bs images in the same layout as theme0, so one percent selects the matching step in
	 * either set: 37 picks bb37 or bs37.
	 */
	public static final int theme1[] = new int[]{R.drawable.bs00, R.drawable.bs01, R.drawable.bs02,
			R.drawable.bs03, R.drawable.bs04, R.drawable.bs05, R.drawable.bs06,
			R.drawable.bs07, R.drawable.bs08, R.drawable.bs09, R.drawable.bs10,
			R.drawable.bs11, R.drawable.bs12, R.drawable.bs13, R.drawable.bs14,
			R.drawable.bs15, R.drawable.bs16, R.drawable.bs17, R.drawable.bs18,
			R.drawable.bs19, R.drawable.bs20, R.drawable.bs21,
			R.drawable.bs22, R.drawable.bs23, R.drawable.bs24, R.drawable.bs25,
			R.drawable.bs26, R.drawable.bs27, R.drawable.bs28, R.drawable.bs29,
			R.drawable.bs30, R.drawable.bs31, R.drawable.bs32, R.drawable.bs33,
			R.drawable.bs34, R.drawable.bs35, R.drawable.bs36, R.drawable.bs37,
			R.drawable.bs38, R.drawable.bs39, R.drawable.bs40, R.drawable.bs41,
			R.drawable.bs42, R.drawable.bs43, R.drawable.bs44, R.drawable.bs45,
			R.drawable.bs46, R.drawable.bs47, R.drawable.bs48, R.drawable.bs49,
			R.drawable.bs50, R.drawable.bs51, R.drawable.bs52, R.drawable.bs53,
			R.drawable.bs54, R.drawable.bs55, R.drawable.bs56, R.drawable.bs57,
			R.drawable.bs58, R.drawable.bs59, R.drawable.bs60, R.drawable.bs61,
			R.drawable.bs62, R.drawable.bs63, R.drawable.bs64, R.drawable.bs65,
			R.drawable.bs66, R.drawable.bs67, R.drawable.bs68, R.drawable.bs69,
			R.drawable.bs70, R.drawable.bs71, R.drawable.bs72, R.drawable.bs73,
			R.drawable.bs74, R.drawable.bs75, R.drawable.bs76, R.drawable.bs77,
			R.drawable.bs78, R.drawable.bs79, R.drawable.bs80, R.drawable.bs81,
			R.drawable.bs82, R.drawable.bs83, R.drawable.bs84, R.drawable.bs85,
			R.drawable.bs86, R.drawable.bs87, R.drawable.bs88, R.drawable.bs89,
			R.drawable.bs90, R.drawable.bs91, R.drawable.bs92, R.drawable.bs93,
			R.drawable.bs94, R.drawable.bs95, R.drawable.bs96, R.drawable.bs97,
			R.drawable.bs98, R.drawable.bs99, R.drawable.bs100};
}
