/*
 * Holds a method name with serializable parameters prepared for sending. The constructor
 * deep-clones every parameter through serialization and then strips the SEND replace data from
 * each CustomReplaceable copy. The caller's objects stay untouched. On the receiving side,
 * getParameters loads fresh replacing data into those same copies, built from the model and the
 * package's sender, before handing them out.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.ReplacingDataSendLinkedContacts;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;

import java.io.Serializable;

public class RemoteAction implements Serializable {

  private static final long serialVersionUID = 7L;

  private final String methodName;

  private Serializable[] parameters;

  /**
   * Cloning must run before stripping so that only the private copies lose their replace data. An
   * empty parameter list gives an empty array.
   */
  public RemoteAction(String pMethodName, Model model, Serializable... pParameters) {
    methodName = pMethodName;
    cloneAndSetParameters(pParameters);
    removeToReplaceDataOfParameters();
  }

  private void cloneAndSetParameters(Serializable... pParameters) {
    parameters = new Serializable[pParameters.length];
    int parametersIndex = 0;
    for (Serializable pParameter : pParameters) {
      Serializable parameter = ConversionUtils.deepCloneWithSerialization(pParameter);
      parameters[parametersIndex] = parameter;
      parametersIndex++;
    }
  }

  private void removeToReplaceDataOfParameters() {
    for (Serializable parameter : parameters) {
      if (parameter instanceof CustomReplaceable) {
        CustomReplaceable customReplaceable = (CustomReplaceable) parameter;
        customReplaceable.removeToReplaceData(CustomReplaceable.ReplaceReason.SEND);
      }
    }
  }

  public String getMethodName() {
    return methodName;
  }

  /**
   * Mutates the stored parameters in place on each call and returns the internal array itself. A
   * second call loads replacing data again into the same objects.
   */
  public Serializable[] getParameters(Model model, RemoteSendPackage remoteSendPackage) {
    loadNewReplacingDataForParameters(model, remoteSendPackage);
    return parameters;
  }

  private void loadNewReplacingDataForParameters(Model model, RemoteSendPackage remoteSendPackage) {
    for (Serializable parameter : parameters) {
      if (parameter instanceof CustomReplaceable) {
        CustomReplaceable customReplaceable = (CustomReplaceable) parameter;
        // A new ReplacingDataSendLinkedContacts is built for each CustomReplaceable parameter,
        // always from the same model and sender.
        ReplacingDataSendLinkedContacts replacingDataSendLinkedContacts =
            new ReplacingDataSendLinkedContacts(model, remoteSendPackage.getSender());
        customReplaceable.loadNewReplacingData(CustomReplaceable.ReplaceReason.SEND,
            replacingDataSendLinkedContacts);
      }
    }
  }

}
