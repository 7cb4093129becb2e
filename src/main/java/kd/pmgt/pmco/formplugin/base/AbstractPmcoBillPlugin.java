package kd.pmgt.pmco.formplugin.base;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 * Base of the pmco bill plug-ins: a plug-in hands itself to a control as its click or F7 listener,
 * and the events reach the plug-in's own click and beforeF7Select.
 */
public abstract class AbstractPmcoBillPlugin extends AbstractBillPlugIn implements ClickListener, BeforeF7SelectListener {
}
