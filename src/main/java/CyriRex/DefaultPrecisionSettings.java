/*
 * PrecisionSettings preset whose constructor fixes the initial values and the mode.
 */
package CyriRex;

class DefaultPrecisionSettings extends PrecisionSettings {
	public DefaultPrecisionSettings() {
		init(9, 6, false);
		this.mode = 3;
	}
}
