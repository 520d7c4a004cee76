/*
 * Swing panel for editing a zoned timestamp as ISO local date-time text read in a configurable
 * zone, with a DST checkbox, a zone label and a Now button. Reading parses the field text in the
 * current zone and passes it, with the checkbox state, to TimeHelper.getDateTime. Writing converts
 * the timestamp to the picker's zone, truncates it to milliseconds and sets the checkbox from
 * TimeHelper.isDST. Pressing Enter in the text field or toggling the checkbox is forwarded to the
 * panel's own listeners with the panel as source, while Now only replaces the value.
 */
package com.brivolor.checkpointreporter.ui.components;

import com.brivolor.checkpointreporter.core.TimeHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

public final class DateTimePicker extends javax.swing.JPanel {

    /**
     * Zone in which the field text is read and written; its ID is shown in tzLabel.
     */
    private ZoneId                tz;
    private final ActionListenerList listeners;
    
    public DateTimePicker(){
        this(ZoneId.systemDefault());
    }
    /**
     * Takes its zone from ts, so the field shows ts's own wall-clock reading.
     */
    public DateTimePicker(ZonedDateTime ts){
        this(ts.getZone(), ts);
    }
    public DateTimePicker(ZoneId tz){
        this(tz, null);
    }
    
    /**
     * initComponents must run first because setZoneId and setValue use the field, checkbox and
     * label it creates. setZoneId still sees the non-empty initial text from initComponents and
     * reparses it; setValue then replaces that text, and a null ts leaves the field empty with DST
     * cleared.
     */
    private DateTimePicker(ZoneId tz, ZonedDateTime ts){
        initComponents();
        listeners = new ActionListenerList();
        setZoneId(tz);
        setValue(ts);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        this.dateTimeField.setEnabled(enabled);
        this.dstCheck.setEnabled(enabled);
        this.setNowBtn.setEnabled(enabled);
    }
    
    public void addActionListener(ActionListener l){ listeners.add(l); }
    public void removeActionListener(ActionListener l){ listeners.remove(l); }
    public ActionListener[] getActionListeners(){ return listeners.get(); }
    
    
    public ZoneId getZoneId(){ return tz; }
    /**
     * tz must be non-null, since its ID is read at once. Because tz is assigned before getValue
     * runs, the existing text is reread in the new zone and written back, which keeps the
     * displayed wall-clock reading and recomputes the DST box.
     */
    public void setZoneId(ZoneId tz){
        this.tz = tz;
        this.tzLabel.setText(tz.getId());
        if(!isEmpty()){
            setValue(getValue());
        }
    }
    
    public boolean isEmpty(){
        return dateTimeField.getText().isEmpty();
    }
    /**
     * Throws DateTimeParseException when the text is not ISO local date-time, such as a bare date
     * or free text.
     */
    public ZonedDateTime getValue() throws DateTimeParseException {
        if(isEmpty()){
            return null;
        } else {
            var ldt = LocalDateTime.parse(dateTimeField.getText(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            return TimeHelper.getDateTime(ZonedDateTime.of(ldt, tz), dstCheck.isSelected());
        }
    }
    /**
     * For example, an instant at 10:15:30.123456 UTC with a +02:00 picker zone is written with
     * time 12:15:30.123. The DST box is computed from ts in its own zone, before the conversion.
     */
    public void setValue(ZonedDateTime ts){
        if(ts == null){
            dateTimeField.setText(null);
            dstCheck.setSelected(false);
        } else {
            dateTimeField.setText(ts.truncatedTo(ChronoUnit.MILLIS)
                    .withZoneSameInstant(tz)
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            dstCheck.setSelected(TimeHelper.isDST(ts));
        }
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        dateTimeField = new javax.swing.JFormattedTextField();
        dstCheck = new javax.swing.JCheckBox();
        tzLabel = new javax.swing.JLabel();
        setNowBtn = new javax.swing.JButton();

        GridBagLayout layout = new java.awt.GridBagLayout();
        // The field takes almost all of the width and the other columns share the rest, while the
        // zone label row gets only a small share of the height.
        layout.columnWeights = new double[] {0.9D, 0.05D, 0.05D};
        layout.rowWeights = new double[] {0.95D, 0.05D};
        setLayout(layout);

        // The formatter accepts only ISO local date-time text, the same form that getValue parses
        // and setValue writes.
        dateTimeField.setFormatterFactory(
            new javax.swing.text.DefaultFormatterFactory(
                new javax.swing.text.InternationalFormatter(
                    DateTimeFormatter.ISO_LOCAL_DATE_TIME.toFormat()
                )
            )
        );
        dateTimeField.setText("2025-06-12T01:27:04.123"
        );
        dateTimeField.addActionListener(
            new java.awt.event.ActionListener(){
                @Override public void actionPerformed(java.awt.event.ActionEvent evt){
                    dateTimeFieldActionPerformed(evt);
                }
            }
        );
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(dateTimeField, gridBagConstraints);

        dateTimeField.getAccessibleContext().setAccessibleName("");

        dstCheck.setText("DST");
        dstCheck.addActionListener(
            new java.awt.event.ActionListener(){
                @Override public void actionPerformed(java.awt.event.ActionEvent evt){
                    dstCheckActionPerformed(evt);
                }
            });
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            add(dstCheck, gridBagConstraints);

            // Adds italic to the label's current style and makes the font three points smaller.
            tzLabel.setFont(tzLabel.getFont().deriveFont(tzLabel.getFont().getStyle() | java.awt.Font.ITALIC, tzLabel.getFont().getSize()-3));
            tzLabel.setText("Region/Locality");
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            add(tzLabel, gridBagConstraints);
            tzLabel.getAccessibleContext().setAccessibleName("Time-zone");

            setNowBtn.setText("Now");
            setNowBtn.addActionListener(
                new java.awt.event.ActionListener(){
                    @Override public void actionPerformed(java.awt.event.ActionEvent evt){
                        setNowBtnActionPerformed(evt);
                    }
            }
        );
        add(setNowBtn, new java.awt.GridBagConstraints());
    }

    /**
     * Re-fires the field's Enter action to the picker's listeners with the picker as source,
     * keeping the original command string.
     */
    private void dateTimeFieldActionPerformed(java.awt.event.ActionEvent evt) {
        listeners.actionPerformed(this, evt.getActionCommand());
    }

    /**
     * A DST toggle is reported the same way, so listeners can call getValue again with the new
     * flag.
     */
    private void dstCheckActionPerformed(java.awt.event.ActionEvent evt) {
        listeners.actionPerformed(this, evt.getActionCommand());
    }

    /**
     * Puts the current time in the picker zone; listeners are not notified, because setValue fires
     * no event.
     */
    private void setNowBtnActionPerformed(java.awt.event.ActionEvent evt) {
        setValue(ZonedDateTime.now(this.getZoneId()));
    }
    
    private javax.swing.JFormattedTextField dateTimeField;
    private javax.swing.JCheckBox dstCheck;
    private javax.swing.JLabel tzLabel;
    private javax.swing.JButton setNowBtn;
}
