package com.garnedor.hussar.support.engine.plugin.model.application.factory;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.support.engine.api.enums.ModelSourceEnum;
import com.garnedor.hussar.support.engine.plugin.model.application.action.assemble.ModelAssembleAction;
import com.garnedor.hussar.support.engine.plugin.model.application.action.operate.ModelOperateAction;
import com.garnedor.hussar.support.engine.plugin.model.application.action.source.ModelSourceAction;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p><b>概述:</b></p>
 * 1.提供模型保存动作的factory类， 使得ModelSaveService无需直接依赖其实现类，
 * 以提高系统的扩展性。
 * <p><b>使用方式：</b></p>
 * 2.各个动作的处理类都为Lazy=false，确保容器初始化时便可进入factory类当中， 并且能被其子类依赖调用到
 * <p><b>注意事项：</b></p>
 * 3.初始化时，每个动作的实现类都应在类的构造函数中自行注册
 * <p>Lookups return the Spring bean of the registered action, so that its proxy, and with it its
 * transaction, is used rather than the instance that registered itself.</p>
 */
@Component
@Lazy(false)
public class ModelSaveFactory {
    private static final Map<String, ModelSourceAction> sourceMap = new HashMap<>();
    private static final Map<String, ModelOperateAction> operateMap = new HashMap<>();
    private static final Map<String, ModelAssembleAction> assembleMap = new HashMap<>();

    /**
     * 注册sourceAction
     * @param source 源
     * @param action 动作
     */
    public static void addSourceAction(String source, ModelSourceAction action) {
        sourceMap.put(source, action);
    }

    /**
     * 注册operateAction
     * @param operate 操作
     * @param action 动作
     */
    public static void addOperateAction(String operate, ModelOperateAction action) {
        operateMap.put(operate, action);
    }

    /**
     *  注册assembleAction
     * @param type 类型
     * @param action 动作
     */
    public static void addAssembleAction(String type, ModelAssembleAction action) {
        assembleMap.put(type, action);
    }

    /**
     * 通过模型源获取模型动作
     * @param source 源
     * @return {@link ModelSourceAction}
     */
    public static ModelSourceAction getActionBySource(String source) {
        // A null or empty source falls back to the NORMAL_OR_BPM action instead of throwing.
        if (HussarUtils.isEmpty(source)) {
            return SpringContextUtil.getBean(sourceMap.get(ModelSourceEnum.NORMAL_OR_BPM.getValue()).getClass());
        }
        ModelSourceAction action = sourceMap.get(source);
        // A non-empty source with no registered action fails here.
        HussarException.throwBy(HussarUtils.isEmpty(action), "未知的来源");
        return SpringContextUtil.getBean(action.getClass());
    }

    /**
     * 通过操作获取模型动作
     * @param operate 操作
     * @return {@link ModelOperateAction}
     */
    public static ModelOperateAction getActionByOperate(String operate) {
        // Unlike the source lookup, there is no default here. A null or unknown operate throws.
        ModelOperateAction action = operateMap.get(operate);
        HussarException.throwBy(HussarUtils.isEmpty(action), "未知的操作类型");
        return SpringContextUtil.getBean(action.getClass());
    }

    /**
     * 通过类型获取模型动作
     * @param type 类型
     * @return {@link ModelAssembleAction}
     */
    public static ModelAssembleAction getActionByType(String type) {
        // A null or unknown model type throws, so the shared save stops before anything is
        // written.
        ModelAssembleAction action = assembleMap.get(type);
        HussarException.throwBy(HussarUtils.isEmpty(action), "未知的模型类型");
        return SpringContextUtil.getBean(action.getClass());
    }
}
