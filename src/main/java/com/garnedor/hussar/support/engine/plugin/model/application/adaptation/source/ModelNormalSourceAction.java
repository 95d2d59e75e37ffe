/*
 * Saves a normal or workflow model by choosing an operate action from ModelSaveFactory and passing
 * the whole model to it. The constructor registers this instance as the NORMAL_OR_BPM source,
 * which the factory also returns for an empty source. SQL-type models always go to the add
 * action's saveSQLModel. Other models go to the add action only when the model and every
 * descendant are marked add, and to the edit action otherwise.
 */
package com.garnedor.hussar.support.engine.plugin.model.application.adaptation.source;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.engine.api.dto.ModelInfoDto;
import com.garnedor.hussar.support.engine.api.enums.ModelOperationTypeEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelSourceEnum;
import com.garnedor.hussar.support.engine.api.enums.ModelTypeEnum;
import com.garnedor.hussar.support.engine.plugin.model.application.action.source.ModelSourceAction;
import com.garnedor.hussar.support.engine.plugin.model.application.factory.ModelSaveFactory;

import java.sql.SQLException;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p><b>概述:</b></p>
 * 普通模型或工作流模型的保存动作处理
 */
@Component
@Lazy(false)
public class ModelNormalSourceAction extends ModelSourceAction {

    public ModelNormalSourceAction() {
        // Registration happens in the constructor, so this source can be resolved only because the
        // bean is created eagerly.
        ModelSaveFactory.addSourceAction(ModelSourceEnum.NORMAL_OR_BPM.getValue(), this);
    }


    /**
     * 保存模型
     * @param modelInfoDto 模型信息
     */
    @Override
    public void saveModel(ModelInfoDto modelInfoDto) throws SQLException, InterruptedException {
        if (ModelTypeEnum.SQL.getValue().equals(modelInfoDto.getType())) {
            ModelSaveFactory.getActionByOperate(ModelOperationTypeEnum.ADD.getValue())
                    .saveSQLModel(modelInfoDto);
            return;
        }
        // One non-add node anywhere in the tree makes the whole tree an edit: a root marked add
        // with one child marked edit is saved by the edit action.
        String operate = isAddOperateFromDto(modelInfoDto) ? ModelOperationTypeEnum.ADD.getValue()
                : ModelOperationTypeEnum.EDIT.getValue();
        ModelSaveFactory.getActionByOperate(operate).saveModel(modelInfoDto);
    }


    /**
     * 判断模型及其所有子模型是否均为新增操作
     * @param modelInfoDto 模型信息dto
     * @return boolean
     */
    private boolean isAddOperateFromDto(ModelInfoDto modelInfoDto) {
        // A null operation type compares unequal and counts as not add. Children are checked only
        // when their parent is add, and the loop stops at the first non-add descendant.
        boolean addFlag = ModelOperationTypeEnum.ADD.getValue().equals(modelInfoDto.getOperationType());
        if (HussarUtils.isNotEmpty(modelInfoDto.getChildren()) && addFlag) {
            for (ModelInfoDto child : modelInfoDto.getChildren()) {
                addFlag = isAddOperateFromDto(child);
                if (!addFlag) {
                    return addFlag;
                }
            }
        }

        return addFlag;
    }
}
