/* Stand-in for the platform's ModelSaveDto: a save request of models. */
package com.garnedor.hussar.support.engine.api.dto;

import java.util.List;

/**
 * A save request: the models to save, each with its child models.
 */
public class ModelSaveDto {

    private List<ModelInfoDto> saveModelList;

    public List<ModelInfoDto> getSaveModelList() {
        return saveModelList;
    }

    public void setSaveModelList(List<ModelInfoDto> saveModelList) {
        this.saveModelList = saveModelList;
    }
}
