/*
 * Fills its pre-built ScenceElement in place from the payload, which is the "data" object when
 * present and otherwise the envelope.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.ScenceElement;

import org.json.JSONObject;

public class SceneResponse extends JsonResponse {
    public ScenceElement data = new ScenceElement();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        if (jsonObj != null) {
            data.parseJson(jsonObj);
        }
    }
}
