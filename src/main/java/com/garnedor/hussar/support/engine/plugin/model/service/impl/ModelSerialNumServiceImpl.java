/*
 * Fills empty serial-number columns in a modelled table with numbers from a code rule, and hands
 * out single numbers on request. batchUpdateSerialNum reads the rule, picks a SQL dialect for
 * quoting names, and queries the rows to number. It then asks the code rule service for numbers
 * fifty rows at a time and queues one updateSerial per row on a batch session, which is committed
 * once at the end. getSerialNum and both getSerials wrap ISysCodeRuleService, and ColumnUpdate
 * carries each update's parameters.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.dynamic.datasource.hussar.extend.AbstractHussarDataSource;
import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.code.plus.dto.CodePlusDto;
import com.garnedor.hussar.code.plus.service.ISysCodeRuleService;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.datasource.support.service.DynamicDatasourceService;
import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.core.enums.PurposeEnum;
import com.garnedor.hussar.support.engine.core.model.EngineResultEntity;
import com.garnedor.hussar.support.engine.core.model.dataTitle.MetaTitleRule;
import com.garnedor.hussar.support.engine.core.model.dataTitle.ModelSerialRule;
import com.garnedor.hussar.support.engine.plugin.model.dao.SerialNumMapper;
import com.garnedor.hussar.support.engine.plugin.model.factory.CustomExpressionFactory;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelSerialNumService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 建模模型 流水号服务类
 *
 */
@Service
@Lazy(false)
public class ModelSerialNumServiceImpl implements ModelSerialNumService {

    /**
     * 单次更新上限
     */
    @Value("${hussar.engine.meta.serial.max:10000}")
    private Integer maxMetaSerial;

    /**
     * Rows per request to the code rule service, and also the period of the index j %
     * batchSerialSize that picks a row's number.
     */
    private static int batchSerialSize = 50;

    @Autowired
    private SerialNumMapper serialNumMapper;

    @Autowired
    public SqlSessionFactory sqlSessionFactory;

    /**
     * Optional bean, yet every number this class produces comes from it.
     */
    @Autowired(required = false)
    public ISysCodeRuleService sysCodeRuleService;

    private static Logger LOGGER = LoggerFactory.getLogger(ModelSerialNumService.class);

    /**
     * Runs on the datasource named by connName. Returns the count of rows updated, or 0 when the
     * rule is missing or blank, no rows come back, or any step of the batch fails.
     */
    @HussarDs("#connName")
    @Override
    public int batchUpdateSerialNum(String connName, List<ModelColumnDto> modelColumns, ModelColumnsRules rule) {
        if (rule == null || HussarUtils.isBlank(rule.getRuleContent())) {
            return 0;
        }

        DynamicDatasourceService datasourceService = SpringContextUtil.getBean(DynamicDatasourceService.class);

        // Only the first column's pool name is read to pick the SQL dialect, so modelColumns must
        // not be empty. Without a pool name, or for an unknown pool, the current datasource's.
        DbType dbType = Optional.ofNullable(modelColumns.stream().findFirst().get().getPollName())
                .map(datasourceService::getDatasourceByPoolName).map(AbstractHussarDataSource::getDbType)
                .orElseGet(() -> datasourceService.getCurrentDatasource().getDbType());

        // The dialect helper supplies the identifier quoting applied to every column name below.
        ICustomExpressionService customExpressionService = CustomExpressionFactory.getCustomExpression(dbType.getDb());

        // The rule content is JSON holding the code rule's code and optional params that, together
        // with a row, yield the rule's variables.
        ModelSerialRule modelSerialRule = JSON.parseObject(rule.getRuleContent(), ModelSerialRule.class);

        // A column with the PRIMARY purpose must exist, or get() throws NoSuchElementException.
        // Its alias is the key for reading each row's id.
        String primaryModel = modelColumns.stream()
                .filter(x -> PurposeEnum.PRIMARY.getValue().equals(x.getPurpose())).findFirst().get().getColumnAlias();

        //建模模型列名和建模字段列名及id列名的映射
        Map<String, String> model2Col = modelColumns.stream()
                .collect(Collectors.toMap(MetadataColumn::getColumnAlias, MetadataColumn::getColumnName));
        String primaryCol = customExpressionService.buildColumnWithSymbol(model2Col.get(primaryModel));
        List<String> selectItems = new ArrayList<>();

        //查询的列用 "" 转义， 避免基础数据库的包含关键字列名报错
        for (ModelColumnDto columnDto : modelColumns) {
            // Each select item is "column alias", so result rows are keyed by column alias;
            // primaryModel and the params read them that way.
            selectItems.add(customExpressionService.buildColumnWithSymbol(columnDto.getColumnName())
                    + " " + customExpressionService.buildColumnWithSymbol(columnDto.getColumnAlias()));
        }

        // The column to fill is the one whose alias matches the rule's alias, and it must be among
        // modelColumns.
        String serialCol = modelColumns.stream().filter(x -> x.getColumnAlias().equals(rule.getColumnAlias()))
                .findFirst().get().getColumnName();
        serialCol = customExpressionService.buildColumnWithSymbol(serialCol);

        // The mapper gets the quoted select list, the unquoted table name, the quoted serial
        // column and maxMetaSerial. Every row it returns is numbered and updated below.
        List<EngineResultEntity> data = serialNumMapper.queryListWithNullSerial(StringUtil.join(selectItems),
                modelColumns.get(0).getTableName(), serialCol, maxMetaSerial);

        if (HussarUtils.isEmpty(data)) {
            return 0;
        }

        // BATCH executor with auto-commit off. Each update is only queued until flushStatements,
        // and nothing is written before the single commit after all passes.
        SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
        final String statement = SerialNumMapper.class.getName() + ".updateSerial";

        int size = data.size();

        try {
            // Passes of batchSerialSize rows. For 120 rows, i runs from 0 to 2, and the ranges are
            // 0–50, 50–100 and 100–120.
            for (int i = 0; i < size / batchSerialSize + 1; i++) {
                int end = Math.min((i + 1) * batchSerialSize, size);

                List<String> codes;
                // With params, each row gets its own variable map, so a number can embed row
                // values. Without params, only a count of plain numbers is requested.
                if (HussarUtils.isNotEmpty(modelSerialRule.getParams())) {
                    List<EngineResultEntity> subList = data.subList(i * batchSerialSize, end);
                    List<Map<String, Object>> dealParams = new ArrayList<>();
                    subList.forEach(param -> dealParams.add(MetaTitleRule.getTitleParam(modelSerialRule.getParams(), param, null)));

                    codes = getSerials(dealParams, modelSerialRule.getCode());
                } else {
                    codes = getSerials(end - i * batchSerialSize, modelSerialRule.getCode());

                }

                // codes holds this pass's numbers starting at index 0, so row j takes codes.get(j
                // % batchSerialSize). For j = 57 in the second pass, that is index 7.
                for (int j = i * batchSerialSize; j < end; j++) {
                    sqlSession.update(statement, new ColumnUpdate(
                            modelColumns.get(0).getTableName(), serialCol, codes.get(j % batchSerialSize),
                            primaryCol, data.get(j).get(primaryModel)));
                }
            }

            sqlSession.flushStatements();
            sqlSession.commit(true);
        } catch (Throwable t) {
            // Any failure, whether in numbering or in the updates, rolls back every queued update
            // and makes the method return 0.
            LOGGER.error("batchUpdateSerialNum error", t);
            sqlSession.rollback();
            size = 0;
        } finally {
            sqlSession.close();
        }

        return size;
    }

    /**
     * Produces one number for a single record; returns null when there is no rule or its content
     * is blank.
     */
    @Override
    public String getSerialNum(Map<String, Object> param, ModelColumnsRules rule) {
        if (rule != null && !HussarUtils.isBlank(rule.getRuleContent())) {
            ModelSerialRule modelSerialRule = JSON.parseObject(rule.getRuleContent(), ModelSerialRule.class);
            Map<String, Object> serialParam = MetaTitleRule.getTitleParam(modelSerialRule.getParams(), param, null);
            return getSerialNum(serialParam, modelSerialRule.getCode());
        }

        return null;
    }

    /**
     * Passes the rule code and the variables to the code rule service and returns the code it
     * yields; param may be null.
     */
    public String getSerialNum(Map<String, Object> param, String code) {
        if (param != null) {
            for (String k : param.keySet()) { // 值为 null 的参数替换为空字符串
                param.putIfAbsent(k, "");
            }
        }

        CodePlusDto codePlusDto = new CodePlusDto();
        codePlusDto.setRuleCode(code);
        codePlusDto.setVariableMap(param);
        String currentCode = sysCodeRuleService.getCurrentCode(codePlusDto);
        LOGGER.info("*******serialNum: {}", currentCode);

        return currentCode;
    }

    /**
     * Builds one request per variable map and makes a single batched call. batchUpdateSerialNum
     * reads the result by position, so it must come back in request order with one entry per map.
     */
    private List<String> getSerials(List<Map<String, Object>> params, String code) {
        List<CodePlusDto> codePlusDtoList = new ArrayList<>();
        params.forEach(x -> {
            for (String k : x.keySet()) { // 值为 null 的参数替换为空字符串
                x.putIfAbsent(k, "");
            }

            CodePlusDto codePlusDto = new CodePlusDto();
            codePlusDto.setRuleCode(code);
            codePlusDto.setVariableMap(x);
            codePlusDtoList.add(codePlusDto);
        });

        List<String> batchCurrentCodes = sysCodeRuleService.getBatchCurrentCodes(codePlusDtoList);
        LOGGER.info("********serialNum: {}", batchCurrentCodes);

        return batchCurrentCodes;
    }

    /**
     * Like the map version, but sends size requests that carry only the rule code and no
     * variables.
     */
    private List<String> getSerials(int size, String code) {
        List<CodePlusDto> codePlusDtoList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CodePlusDto codePlusDto = new CodePlusDto();
            codePlusDto.setRuleCode(code);
            codePlusDtoList.add(codePlusDto);
        }

        List<String> batchCurrentCodes = sysCodeRuleService.getBatchCurrentCodes(codePlusDtoList);
        LOGGER.info("********serialNum: {}", batchCurrentCodes);

        return batchCurrentCodes;
    }

    /**
     * Parameter object for the updateSerial and updateTitleById statements: set col to val in
     * table where idCol equals idValue. Callers pass col and idCol already quoted and table
     * unquoted.
     */
    public static class ColumnUpdate {
        private String table;
        private String col;
        private String val;
        private String idCol;
        private Object idValue;

        public ColumnUpdate(String table, String serialCol, String val, String idCol, Object idValue) {
            this.table = table;
            this.col = serialCol;
            this.val = val;
            this.idCol = idCol;
            this.idValue = idValue;
        }

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getCol() {
            return col;
        }

        public void setCol(String col) {
            this.col = col;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public String getIdCol() {
            return idCol;
        }

        public void setIdCol(String idCol) {
            this.idCol = idCol;
        }

        public Object getIdValue() {
            return idValue;
        }

        public void setIdValue(Object idValue) {
            this.idValue = idValue;
        }
    }
}
