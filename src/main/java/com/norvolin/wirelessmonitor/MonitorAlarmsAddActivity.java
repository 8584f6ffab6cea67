/*
 * Screen for creating a new alarm or editing a stored one, chosen by an intent extra. onCreate
 * loads the alarm, or default values for a new one, and copies its period, connection, flow unit
 * and calculation type into four index fields and button groups. Saved instance state, if present,
 * then overrides those choices. Clicks go through the set*State methods, which keep each index
 * field and its selected button in step. Save writes the indices back into the alarm and updates
 * or saves it. Back and home compare the form with the alarm and ask for confirmation before
 * leaving when they differ.
 */
package com.norvolin.wirelessmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvolin.wirelessmonitor.data.Alarm;
import com.norvolin.wirelessmonitor.util.EditTextUtil;

public class MonitorAlarmsAddActivity extends AbstractCounterActivity implements
        View.OnClickListener {

    /**
     * Read from the intent extra; decides whether save calls update or save, and whether an alarm
     * id must be supplied.
     */
    private boolean isEditMode = false;

    /**
     * The stored alarm, or default values for a new one. It is the baseline isAlarmChanged
     * compares against and the object onSaveBtnClick writes into.
     */
    private Alarm originalAlarm;

    /**
     * Indices into the matching enum values() arrays; -1 only until onCreate calls the set*State
     * methods, which it does unconditionally before any click or save.
     */
    private int period = -1;
    private int connection = -1;
    private int calType = -1;
    private int flowUnit = -1;

    private EditText valueEdit;
    private Button btnSave;

    /**
     * Index i of each array must be the button for enum ordinal i, because set*State selects
     * buttons by ordinal and onClick maps ids to ordinals.
     */
    private Button[] btnPeriod = new Button[3];
    private Button[] btnConnection = new Button[2];
    private Button[] btnCalType = new Button[2];
    private Button[] btnFlowUnit = new Button[4];

    /**
     * Lets the revert dialog's OK button tell a home click (go home) from a back key (finish).
     */
    private boolean backToHomeFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.monitor_add_alarm);

        btnSave = (Button)findViewById(R.id.fun_btn_save);
        // Starts disabled; the text watcher below enables it only while the value field is
        // non-empty.
        btnSave.setEnabled(false);

        valueEdit = (EditText)findViewById(R.id.alarm_value);
        valueEdit.setFilters(new InputFilter[] { EditTextUtil.DECIMAL_FILTER });
        valueEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                btnSave.setEnabled(s.length() > 0);
            }
        });

        btnPeriod[0] = (Button)findViewById(R.id.alarm_add_daily);
        btnPeriod[1] = (Button)findViewById(R.id.alarm_add_weekly);
        btnPeriod[2] = (Button)findViewById(R.id.alarm_add_monthly);

        for (Button btn : btnPeriod) {
            btn.setOnClickListener(this);
            // Kept out of focus traversal; the choice is shown by the selected state.
            btn.setFocusable(false);
        }

        btnCalType[0] = (Button)findViewById(R.id.alarm_add_traffic);
        btnCalType[1] = (Button)findViewById(R.id.alarm_add_cost);

        for (Button btn : btnCalType) {
            btn.setOnClickListener(this);
            btn.setFocusable(false);
        }

        btnConnection[0] = (Button)findViewById(R.id.alarm_add_wifi);
        btnConnection[1] = (Button)findViewById(R.id.alarm_add_mobile);

        for (Button btn : btnConnection) {
            btn.setOnClickListener(this);
            btn.setFocusable(false);
        }

        btnFlowUnit[0] = (Button)findViewById(R.id.alarm_add_kb);
        btnFlowUnit[1] = (Button)findViewById(R.id.alarm_add_mb);
        btnFlowUnit[2] = (Button)findViewById(R.id.alarm_add_gb);
        btnFlowUnit[3] = (Button)findViewById(R.id.alarm_add_percentage);

        for (Button btn : btnFlowUnit) {
            btn.setOnClickListener(this);
            btn.setFocusable(false);
        }

        Intent intent = getIntent();
        isEditMode = intent.getBooleanExtra(MonitorAlarmsActivity.EXTRA_EDIT_MODE, false);

        if (isEditMode) {
            // -1 is the default when the extra is missing, so a missing id in edit mode fails fast
            // here.
            long id = intent.getLongExtra(MonitorAlarmsActivity.EXTRA_ALARM_ID, -1);

            if (id == -1) {
                throw new IllegalArgumentException("incorrect alarm id: -1");
            }

            originalAlarm = Alarm.get(id);
        } else {
            originalAlarm = Alarm.getDefaultValues();
        }

        // Ordinals double as button indices, so a default alarm and a stored one go through the
        // same path.
        setPeriodState(originalAlarm.getPeriod().ordinal());
        setConnectionState(originalAlarm.getConnection().ordinal());
        setFlowUnitState(originalAlarm.getFlowUnit().ordinal());
        setCalTypeState(originalAlarm.getCalType().ordinal());

        EditTextUtil.setPriceFromDBValue(valueEdit, originalAlarm.getValue());

        // Runs after the alarm's values are applied so that choices from before a recreation win
        // over the stored ones.
        if (savedInstanceState != null) {
            boolean restore = savedInstanceState.getBoolean(Consts.SAVE_INSTANCE_STATE, false);
            if (restore) {
                setPeriodState(savedInstanceState.getInt(BundleKey.PERIOD.name()));
                setConnectionState(savedInstanceState.getInt(BundleKey.CONNECTION.name()));
                setFlowUnitState(savedInstanceState.getInt(BundleKey.FLOW_UNIT.name()));
                setCalTypeState(savedInstanceState.getInt(BundleKey.CAL_TYPE.name()));
                // The value was stored through textToDBFloatValue, so the matching
                // setPriceFromDBValue turns it back into text.
                EditTextUtil.setPriceFromDBValue(
                        valueEdit, savedInstanceState.getFloat(BundleKey.VALUE.name()));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marker read in onCreate to decide whether the other keys are present.
        outState.putBoolean(Consts.SAVE_INSTANCE_STATE, true);
        outState.putInt(BundleKey.PERIOD.name(), period);
        outState.putInt(BundleKey.CAL_TYPE.name(), calType);
        outState.putInt(BundleKey.CONNECTION.name(), connection);
        outState.putInt(BundleKey.FLOW_UNIT.name(), flowUnit);
        outState.putFloat(BundleKey.VALUE.name(), EditTextUtil.textToDBFloatValue(valueEdit));
    }

    /**
     * Clears every button, then selects one; an index outside 0..2 throws after period has already
     * been assigned.
     */
    private void setPeriodState(int newIndex) {
        period = newIndex;

        btnPeriod[0].setSelected(false);
        btnPeriod[1].setSelected(false);
        btnPeriod[2].setSelected(false);

        btnPeriod[newIndex].setSelected(true);
    }

    private void setCalTypeState(int newIndex) {
        calType = newIndex;

        btnCalType[0].setSelected(false);
        btnCalType[1].setSelected(false);

        btnCalType[newIndex].setSelected(true);

        // The unit buttons are shown only for Flow; flowUnit keeps its value while hidden and is
        // still saved.
        if (calType == Alarm.CalType.Flow.ordinal()) {
            findViewById(R.id.alarm_add_unit_layout).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.alarm_add_unit_layout).setVisibility(View.GONE);
        }
    }

    private void setConnectionState(int newIndex) {
        connection = newIndex;

        btnConnection[0].setSelected(false);
        btnConnection[1].setSelected(false);

        btnConnection[newIndex].setSelected(true);
    }

    private void setFlowUnitState(int newIndex) {
        flowUnit = newIndex;

        btnFlowUnit[0].setSelected(false);
        btnFlowUnit[1].setSelected(false);
        btnFlowUnit[2].setSelected(false);
        btnFlowUnit[3].setSelected(false);

        btnFlowUnit[newIndex].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to its enum ordinal; ids not listed are ignored.
        switch (v.getId()) {
            // Cal Type
            case R.id.alarm_add_traffic:
                setCalTypeState(Alarm.CalType.Flow.ordinal());
                break;
            case R.id.alarm_add_cost:
                setCalTypeState(Alarm.CalType.Cost.ordinal());
                break;

            // Period
            case R.id.alarm_add_daily:
                setPeriodState(Alarm.Period.Daily.ordinal());
                break;
            case R.id.alarm_add_weekly:
                setPeriodState(Alarm.Period.Weekly.ordinal());
                break;
            case R.id.alarm_add_monthly:
                setPeriodState(Alarm.Period.Monthly.ordinal());
                break;

            // Connection
            case R.id.alarm_add_wifi:
                setConnectionState(Alarm.Connection.WiFi.ordinal());
                break;
            case R.id.alarm_add_mobile:
                setConnectionState(Alarm.Connection.Mobile.ordinal());
                break;

            // Flow Unit
            case R.id.alarm_add_kb:
                setFlowUnitState(Alarm.FlowUnit.Kb.ordinal());
                break;
            case R.id.alarm_add_mb:
                setFlowUnitState(Alarm.FlowUnit.Mb.ordinal());
                break;
            case R.id.alarm_add_gb:
                setFlowUnitState(Alarm.FlowUnit.Gb.ordinal());
                break;
            case R.id.alarm_add_percentage:
                setFlowUnitState(Alarm.FlowUnit.Percentage.ordinal());
                break;
        }
    }

    public void onCancelBtnClick(View v) {
        finish();
    }

    public void onSaveBtnClick(View view) {
        // Turns the indices back into enum constants.
        originalAlarm.setPeriod(Alarm.Period.values()[period]);
        originalAlarm.setCalType(Alarm.CalType.values()[calType]);
        originalAlarm.setConnection(Alarm.Connection.values()[connection]);
        originalAlarm.setFlowUnit(Alarm.FlowUnit.values()[flowUnit]);
        originalAlarm.setValue(EditTextUtil.textToDBFloatValue(valueEdit));
        
        // Applied on every save, new or edited: the last-alarm time resets to 0 and the alarm is
        // marked as not auto-created.
        originalAlarm.setLastAlarmInMillis(0);
        originalAlarm.setAutoCreated(false);

        if (isEditMode) {
            originalAlarm.update();
        } else {
            // Only new alarms are enabled here; an edited alarm keeps its current enabled state.
            originalAlarm.setEnabled(true);
            originalAlarm.save();
        }

        finish();
    }

    public void onHomeClick(View v) {
        // Sets the flag before showing the dialog, because the shared dialog reads it when OK is
        // pressed.
        if (isAlarmChanged()) {
            backToHomeFlag = true;
            showDialog(Consts.DIALOG_CHECK_REVERT);
        } else {
            MonitorUtil.goHome(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;

        // Only the back key's ACTION_DOWN is intercepted; every other event goes to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (isAlarmChanged()) {
                // Cleared so OK in the dialog finishes this screen instead of going home.
                backToHomeFlag = false;
                showDialog(Consts.DIALOG_CHECK_REVERT);
                // Consumed so the superclass does not also handle the back press while the dialog
                // is shown.
                consumed = true;
            } else {
                consumed = super.dispatchKeyEvent(event);
            }

        } else {
            consumed = super.dispatchKeyEvent(event);
        }

        return consumed;
    }

    /**
     * Compares the form with the original alarm. The flow unit counts only when the original type
     * is Flow: for an original Cost alarm, changing just the unit returns false. The value is
     * compared with exact float !=, after the same text-to-float conversion used when saving.
     */
    private boolean isAlarmChanged() {
        boolean change = false;

        if (originalAlarm.getPeriod() != Alarm.Period.values()[period] ||
                originalAlarm.getCalType() != Alarm.CalType.values()[calType] ||
                originalAlarm.getConnection() != Alarm.Connection.values()[connection] ||
                originalAlarm.getValue() != EditTextUtil.textToDBFloatValue(valueEdit)) {
            change = true;

        } else if (originalAlarm.getCalType() == Alarm.CalType.Flow &&
                originalAlarm.getFlowUnit() != Alarm.FlowUnit.values()[flowUnit]) {
            change = true;
        }

        return change;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case Consts.DIALOG_CHECK_REVERT:
                // Created once through showDialog and shared by the back and home paths, so
                // backToHomeFlag picks the action when OK is pressed.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.connect_check_dialog_title)
                        .setMessage(R.string.connect_check_dialog_context)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (backToHomeFlag) {
                                    MonitorUtil.goHome(MonitorAlarmsAddActivity.this);
                                } else {
                                    finish();
                                }
                            }})
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener(){
                            // Cancel only closes the dialog and leaves the form as it is.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // stay on this screen
                            }})
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Bundle keys are the constant names, via name().
     */
    private static enum BundleKey {
        PERIOD, CONNECTION, CAL_TYPE, FLOW_UNIT, VALUE
    }
}
