/*
 * Edits a fixed-size array of Timer_Info slots in place; a slot whose getTotalTimerInfo sum is
 * zero counts as free. addElement fills the first free slot, removeElementByIndex frees one by
 * zeroing it, and updateElement overwrites one by index. positionToArrayIndex turns a position
 * counted among occupied slots into the matching array index.
 */
package com.ui.egateway.helper;

import com.sdk.opple.wifi.model.Timer_Info;

public class EoTimerInfoUtils {
    /**
     * Skips free slots while counting: with slots [free, A, free, B], position 1 stops at i=3,
     * where 3 minus 2 free slots equals 1, and returns 1 + 2 = 3.
     */
    public static int positionToArrayIndex(Timer_Info[] array,int position){
        int nPos = 0;
        for(int i = 0 ; i < array.length ; i++){
            if(getTotalTimerInfo(array[i]) == 0){
                nPos ++;
            }
            if(position == i - nPos){
                break;
            }
        }
        return position + nPos;
    }

    public static void switchFlag(Timer_Info[] array,int index,boolean isChecked){
        if(array != null && index < array.length){
            array[index].setIsDisable(isChecked?(byte)1:(byte)0);
            if(isChecked && !Util.isRepeat(array[index].getUcTimerFlag())){
                // The timer's minute of day (8:30 gives 510) is compared with
                // Util.nowHourAndMin(). If it is not later, the timer is set for the weekday from
                // getTomorrowWeek, otherwise for today's weekday. Only that one index of the
                // weekday flags is set.
                int tMin = array[index].getUcHour() * 60 + array[index].getUcMin();
                int p;
                if(tMin <= Util.nowHourAndMin()){
                    p = Util.getTomorrowWeek();
                }else {
                    p = Util.getTodayWeek();
                }
                for(int i = 0 ; i < array[index].getUcTimerFlag().length ; i++){
                    if(p == i)
                        array[index].getUcTimerFlag()[i] = 1;
                    else
                        array[index].getUcTimerFlag()[i] = 0;
                }
                array[index].setIsDisable((byte)1);
            }
            // Switching off a timer for which Util.isRepeat is false clears all seven weekday
            // flags; a repeating one keeps its flags.
            if(!isChecked && !Util.isRepeat(array[index].getUcTimerFlag())){
                array[index].setUcTimerFlag(new byte[]{0,0,0,0,0,0,0});
                array[index].setIsDisable((byte)0);
            }
        }
    }

    public static void removeElementByIndex(Timer_Info[] array,int index){
        if(array != null && index < array.length) {
            // Zeroing these fields makes getTotalTimerInfo return 0 so addElement can reuse the
            // slot; the lumi range and run time fields are left unchanged, and that sum ignores
            // them.
            array[index].setIsDisable((byte) 0);
            array[index].setUcHour((byte) 0);
            array[index].setUcMin((byte) 0);
            array[index].setUcLumiFlag((byte) 0);
            array[index].setUcTimerFlag(new byte[]{0,0,0,0,0,0,0});
        }
    }

    public static void addElement(Timer_Info[] array,Timer_Info t){
        if(array != null){
            for(int i = 0 ; i < array.length ; i++){
                // If no slot is free, the new timer is dropped without notice.
                if(getTotalTimerInfo(array[i]) == 0){
                    array[i].setIsDisable(t.getIsDisable());
                    array[i].setUcHour(t.getUcHour());
                    array[i].setUcMin(t.getUcMin());
                    array[i].setUcLumiFlag(t.getUcLumiFlag());
                    array[i].setUcTimerFlag(t.getUcTimerFlag());
                    array[i].setUcLumiFrom(t.getUcLumiFrom());
                    array[i].setUcLumiTo(t.getUcLumiTo());
                    array[i].setUcLumiRunTime(t.getUcLumiRunTime());
                    return;
                }
            }
        }
    }

    public static void updateElement(Timer_Info[] array,Timer_Info t,int pos){
        if(array != null){
            for(int i = 0 ; i < array.length ; i++){
                if(i == pos){
                    array[i].setIsDisable(t.getIsDisable());
                    array[i].setUcHour(t.getUcHour());
                    array[i].setUcMin(t.getUcMin());
                    array[i].setUcLumiFlag(t.getUcLumiFlag());
                    array[i].setUcTimerFlag(t.getUcTimerFlag());
                    array[i].setUcLumiFrom(t.getUcLumiFrom());
                    array[i].setUcLumiTo(t.getUcLumiTo());
                    array[i].setUcLumiRunTime(t.getUcLumiRunTime());
                    return;
                }
            }
        }
    }

    public static int getTotalTimerInfo(Timer_Info t) {
        int flag = 0;
        for(int i = 0 ; i < t.getUcTimerFlag().length ; i++){
            flag += t.getUcTimerFlag()[i];
        }
        return t.getIsDisable() + flag + t.getUcHour() + t.getUcLumiFlag() + t.getUcMin();
    }
}
