/*
 * Holds one grid cell's texts, image URL and text-hiding flag.
 */
package mobi.welrenex.android.settings.grid;

public class GridItem {
	public String title;
	public String subtitle;
	public String imageUrl;
	public boolean hidden;
	public String code;
	public String extra;
}
