/*
 * Holds one trigger ability parsed from a JSON object for a given classsku; fields the constructor
 * does not reach keep their initial values of -1, 0 or empty.
 */
package sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.opple.wifi.util.ByteUtil;

public class Trigger_Ability {

	public int MsgID = -1;
	public int classsku= -1;
	public String desc = "";
	public int definetype = 0;
	
	public int operation = -1;
	public int minnum = -1;
	public int maxnmm = -1;
	public int step = -1;
	public int ratio = -1;
	public int value = -1;
	public int value2 = -1;
	
	/**
	 * Of these define types, only the first two change which keys the constructor reads.
	 */
	public static final int DEFTYPE_SHOW_SETUP = 0;
	public static final int DEFTYPE_NOT_SHOW = 1;
	public static final int DEFTYPE_UNLOCK = 2;
	public static final int DEFTYPE_TEMPERATURE = 3;
	public static final int DEFTYPE_HUMIDITY = 4;
	
	public String unit = "";
	
	public int translate_keyid = -1;
	public int translate_triggertype = -1;
	public int translate_paratype = -1;
	public int translate_paraoffset = -1;
	
	/**
	 * Reads the common keys first. For DEFTYPE_SHOW_SETUP it then reads Unit, Min, Max, Step and
	 * Ratio. For DEFTYPE_NOT_SHOW it reads Value for operations 1 to 3, or Value and Value2 for
	 * operation 4. Any other combination reads nothing more. A missing key throws JSONException,
	 * which is caught, so every field after it keeps its default and the object is still built.
	 */
	public Trigger_Ability(JSONObject json,int classsku){
		try {
			this.MsgID = ByteUtil.HexstrtoInt(json.getString("MsgID"));
			this.desc  = json.getString("Desc");
			this.definetype = json.getInt("DefineType");
			// classsku is set only after MsgID, Desc and DefineType parse, so a failure in those
			// leaves it at -1.
			this.classsku = classsku;
			this.operation  =json.getInt("Operation");
			this.translate_keyid = json.getInt("KeyID");
			this.translate_triggertype = json.getInt("TriggerType");
			this.translate_paraoffset = json.getInt("ParaOffset");
			this.translate_paratype = json.getInt("ParaType");
			if(definetype == DEFTYPE_SHOW_SETUP){
				this.unit = json.getString("Unit");
				this.minnum = json.getInt("Min");
				this.maxnmm = json.getInt("Max");
				this.step = json.getInt("Step");
				this.ratio = json.getInt("Ratio");
			}else if(definetype == DEFTYPE_NOT_SHOW){
				switch (operation) {
				case 1:
				case 2:
				case 3:
					this.value = json.getInt("Value");
					break;
				case 4:
					this.value = json.getInt("Value");
					this.value2 = json.getInt("Value2");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
