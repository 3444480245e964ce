/*
 * Both the value and the error message go to the same JsReturnInterface.onResult, told apart only
 * by the flag: false for a result, true for an error.
 */
package unnamed;

import mx.valnelix.resolver.interfaces.JsReturnInterface;

/** Hands a JsEvaluator result, or its error, to a JsReturnInterface. */
public class JsEvaluationCallback {
    private final JsReturnInterface returnInterface;

    public JsEvaluationCallback(JsReturnInterface returnInterface) {
        this.returnInterface = returnInterface;
    }

    public void onResult(String value) {
        returnInterface.onResult(value, false);
    }

    public void onError(String errorMessage) {
        returnInterface.onResult(errorMessage, true);
    }
}
