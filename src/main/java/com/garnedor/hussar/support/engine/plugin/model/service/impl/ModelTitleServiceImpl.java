/*
 * Rewrites the title column of every record of one model from its title rule. updateAllTitle
 * parses the rule into a template, picks a SQL dialect for quoting, and loads the model's rows by
 * form id. It formats each row's title and queues one updateTitleById per row on a batch session,
 * committing after each pass of up to batchTitleSize rows. The private helpers compare old and new
 * title rules, build a MetaTitleModel when the rule changed, and turn a ${column} template into an
 * SQL argument list.
 */
package com.garnedor.hussar.support.engine.plugin.model.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.dynamic.datasource.hussar.extend.AbstractHussarDataSource;
import com.baomidou.mybatisplus.annotation.DbType;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataColumn;
import com.garnedor.hussar.datasource.manager.api.entity.MetadataTable;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.datasource.support.service.DynamicDatasourceService;
import com.garnedor.hussar.support.engine.api.dto.ModelColumnDto;
import com.garnedor.hussar.support.engine.api.dto.ModelTableMappingDTO;
import com.garnedor.hussar.support.engine.api.entity.ModelColumns;
import com.garnedor.hussar.support.engine.api.entity.ModelColumnsRules;
import com.garnedor.hussar.support.engine.core.enums.PurposeEnum;
import com.garnedor.hussar.support.engine.core.model.EngineResultEntity;
import com.garnedor.hussar.support.engine.core.model.dataTitle.MetaTitleRule;
import com.garnedor.hussar.support.engine.plugin.model.assembler.ModelParamAssembler;
import com.garnedor.hussar.support.engine.plugin.model.dao.TitleMapper;
import com.garnedor.hussar.support.engine.plugin.model.dto.MetaTitleModel;
import com.garnedor.hussar.support.engine.plugin.model.factory.CustomExpressionFactory;
import com.garnedor.hussar.support.engine.plugin.model.service.ICustomExpressionService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelSerialNumService;
import com.garnedor.hussar.support.engine.plugin.model.service.ModelTitleService;
import com.garnedor.hussar.support.engine.plugin.model.util.ModelResultMapUtil;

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
import org.springframework.stereotype.Service;

/**
 * 建模模型 TITLE 服务类
 *
 */
@Service
public class ModelTitleServiceImpl implements ModelTitleService {

    /**
     * 单次更新上限
     */
    @Value("${hussar.engine.meta.title.max:100000}")
    private Integer maxMetaTitle;

    /**
     * Rows per committed pass. With the default maxMetaTitle of 100000, the loop makes 11 passes.
     */
    private static int batchTitleSize = 10000;

    @Autowired
    private TitleMapper titleMapper;

    @Autowired
    public SqlSessionFactory sqlSessionFactory;

    private static Logger LOGGER = LoggerFactory.getLogger(ModelSerialNumService.class);

    /**
     * Runs on the datasource named by connName and returns the count of rows handed to the update
     * statement. Returns 0 when there is no rule, the template is blank, or no rows match.
     */
    @HussarDs("#connName")
    @Override
    public int updateAllTitle(String connName, ModelTableMappingDTO model, ModelColumnsRules rule) throws InterruptedException {
        if (rule == null) {
            return 0;
        }

        // A blank template means there is nothing to format, so the method stops before touching
        // the database.
        String template = MetaTitleRule.parse(rule.getRuleContent(), model.getTfModelId());

        if (HussarUtils.isBlank(template)) {
            return 0;
        }

        DynamicDatasourceService datasourceService = SpringContextUtil.getBean(DynamicDatasourceService.class);

        // The model's pool picks the SQL dialect; without a pool name, or for an unknown pool, the
        // current datasource's.
        DbType dbType = Optional.ofNullable(model.getPollName())
                .map(datasourceService::getDatasourceByPoolName).map(AbstractHussarDataSource::getDbType)
                .orElseGet(() -> datasourceService.getCurrentDatasource().getDbType());

        ICustomExpressionService customExpressionService = CustomExpressionFactory.getCustomExpression(dbType.getDb());

        // The same rule content is also read as a MetaTitleRule, which goes with the template into
        // titleFormat for each row.
        MetaTitleRule metaTitleRule = JSON.parseObject(rule.getRuleContent(), MetaTitleRule.class);

        List<ModelColumnDto> modelColumns = model.getColumns();
        // A PRIMARY column and a FORM_ID column must both exist, or get() throws
        // NoSuchElementException.
        String primaryModel = modelColumns.stream()
                .filter(x -> PurposeEnum.PRIMARY.getValue().equals(x.getPurpose())).findFirst().get().getColumnAlias();
        String formIdColumn = modelColumns.stream().
                filter(x -> PurposeEnum.FORM_ID.getValue().equals(x.getPurpose())).findFirst().get().getColumnName();

        //建模模型列名和建模字段列名及id列名的映射
        Map<String, String> model2Col = modelColumns.stream()
                .collect(Collectors.toMap(MetadataColumn::getColumnAlias, MetadataColumn::getColumnName));

        // 添加分隔符，避免关键字字段
        String primaryCol = customExpressionService.buildColumnWithSymbol(model2Col.get(primaryModel));
        String formIdCol = customExpressionService.buildColumnWithSymbol(formIdColumn);

        List<String> selectItems = new ArrayList<>();

        //查询的列用 "" 转义， 避免基础数据库的包含关键字列名报错
        for (ModelColumnDto columnDto : modelColumns) {
            // Aliasing each column keys the result rows by alias, so item.get(primaryModel) below
            // reads the id by alias.
            String columnName = customExpressionService.buildColumnWithSymbol(columnDto.getColumnName());
            selectItems.add(columnName +
                    " " + customExpressionService.buildColumnWithSymbol(columnDto.getColumnAlias()));
        }

        // The title column is the one whose alias matches the rule's alias.
        String titleCol = modelColumns.stream().filter(x -> x.getColumnAlias().equals(rule.getColumnAlias()))
                .findFirst().get().getColumnName();

        titleCol = customExpressionService.buildColumnWithSymbol(titleCol);

        // BATCH executor without auto-commit; updates stay queued until each pass's commit.
        SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
        final String statement = TitleMapper.class.getName() + ".updateTitleById";

        // Sum of the rows handed to the update statement across all passes.
        int size = 0;

        try {

            // 查询需要格式化、保存的所有数据
            String tableNameWithSymbol = customExpressionService.buildColumnWithSymbol(modelColumns.get(0).getTableName());
            // The table name is quoted here, but ColumnUpdate below gets it unquoted. tfModelId
            // must be a numeric string, or Long.parseLong throws NumberFormatException.
            List<EngineResultEntity> data = titleMapper.queryListByFormId(StringUtil.join(selectItems),
                    tableNameWithSymbol, formIdCol, Long.parseLong(model.getTfModelId()));

            if (HussarUtils.isEmpty(data)) {
                return 0;
            }

            // Ranges are bounded by maxMetaTitle, not by data.size(). Each pass takes the rows from
            // i * batchTitleSize up to end, so limit gets the count end - i * batchTitleSize.
            for (int i = 0; i < maxMetaTitle / batchTitleSize + 1; i++) {
                int end = Math.min((i + 1) * batchTitleSize, maxMetaTitle);

                // For i = 3, the offset is 30000 and the count is 10000. In the last default pass,
                // end and offset are both 100000, so the count is 0.
                List<EngineResultEntity> entities = ModelResultMapUtil.limit(data, i * batchTitleSize, end - i * batchTitleSize);

                size += entities.size();

                for (EngineResultEntity item : entities) {
                    // Each title is formatted from the template, the parsed rule and the row. It
                    // is then written to the row identified by its value under the primary alias.
                    sqlSession.update(statement, new ModelSerialNumServiceImpl.ColumnUpdate(
                            modelColumns.get(0).getTableName(), titleCol, MetaTitleRule.titleFormat(template,
                            metaTitleRule, item, null), primaryCol, item.get(primaryModel)));
                }

                // Committing per pass keeps rows from finished passes updated if a later pass
                // throws. That exception propagates once finally has closed the session.
                sqlSession.commit(true);

                // The only call here that declares InterruptedException, which the method's
                // signature passes on.
                Thread.sleep(0);
            }
        } finally {
            sqlSession.close();
        }

        return size;
    }

    /**
     * True when both rules exist with equal content, or when both are absent. One present and one
     * absent counts as different.
     */
    private boolean bothEqual(Optional<ModelColumnsRules> newTitleOp, Optional<ModelColumnsRules> oldTitleOp) {
        if (newTitleOp.isPresent() && oldTitleOp.isPresent()) {
            return HussarUtils.equals(newTitleOp.get().getRuleContent(), oldTitleOp.get().getRuleContent());
        } else return !newTitleOp.isPresent() && !oldTitleOp.isPresent();
    }

    /**
     * Prefixes the argument list with an empty-string literal, so 'No-',code becomes '',
     * 'No-',code. A blank rule gives null.
     */
    private static String rule2ConcatWsSql(String rule, List<ModelColumns> newColumns) {
        String concat = rule2ConcatSql(rule, newColumns);

        if (HussarUtils.isBlank(concat)) {
            return concat;
        }

        return "'', " + concat;
    }

    /**
     * Turns a template such as No-${code} into the SQL argument list 'No-',code. Literal runs
     * become quoted strings, placeholders of known column names become bare names, and commas
     * separate the pieces. Only the first occurrence of each placeholder is found, so a repeat
     * stays literal text.
     */
    private static String rule2ConcatSql(String rule, List<ModelColumns> newColumns) {
        if (HussarUtils.isBlank(rule)) {
            return null;
        }

        List<String> names = newColumns.stream().map(ModelColumns::getColumnName).collect(Collectors.toList());

        // ins collects every character index covered by a recognised ${name}, from the $ to the
        // closing brace, which is the name's length plus 3 characters.
        List<Integer> ins = new ArrayList<>();
        for (String colName : names) {
            int in = rule.indexOf("${" + colName + "}");
            if (in != -1) {
                for (int i = in; i < in + colName.length() + 3; i++) {
                    ins.add(i);
                }
            }
        }

        StringBuilder seg = new StringBuilder();
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < rule.length(); i++) {
            if (ins.contains(i)) {
                // Entering a placeholder closes the open literal with a quote and a comma; for
                // No-${code} this yields 'No-', before code.
                if (seg.length() > 0) {
                    seg.append("',");
                    res.append(seg);
                    seg.delete(0, seg.length());
                } else if (rule.charAt(i) == '$' && res.length() > 0) {
                    res.append(",");
                }
                // The $ and the braces are dropped, and only the column name's characters are
                // copied.
                if (!(rule.charAt(i) == '$' || rule.charAt(i) == '{' || rule.charAt(i) == '}')) {
                    res.append(rule.charAt(i));
                }
            } else if (seg.length() > 0) {
                seg.append(rule.charAt(i));
            } else if (res.length() > 0) {
                // A literal that follows a placeholder opens with a comma and a quote; one at the
                // very start opens with only a quote.
                seg.append(",'").append(rule.charAt(i));
            } else {
                seg.append("'").append(rule.charAt(i));
            }
        }

        // A literal still open at the end gets its closing quote.
        if (seg.length() > 0) {
            res.append(seg).append("'");
        }

        return res.toString();
    }

    /**
     * Returns a title model only when the new rules hold a title rule that differs from the old
     * one and whose column is among modelColumns. Otherwise returns null, including when either
     * rule list is empty.
     */
    private MetaTitleModel getMetaTitleModel(List<ModelColumns> modelColumns, MetadataTable table, List<ModelColumnsRules> oldRules, List<ModelColumnsRules> newRules) {
        if (HussarUtils.isEmpty(oldRules) || HussarUtils.isEmpty(newRules)) {
            return null;
        }

        Optional<ModelColumnsRules> newTitleOp = newRules.stream().filter(x -> ModelParamAssembler.RULE_TYPE_TITLE.equals(x.getRuleType())).findFirst();
        Optional<ModelColumnsRules> oldTitleOp = oldRules.stream().filter(x -> ModelParamAssembler.RULE_TYPE_TITLE.equals(x.getRuleType())).findFirst();

        if (newTitleOp.isPresent() && !bothEqual(newTitleOp, oldTitleOp)) {
            // The new title rule's column id picks the column whose name becomes the title key.
            Long titleColumnId = newTitleOp.get().getModelColumnId();

            Optional<ModelColumns> titleColumnOpt = modelColumns.stream()
                    .filter(x -> x.getModelColumnId().equals(titleColumnId))
                    .findFirst();

            if (!titleColumnOpt.isPresent()) {
                return null;
            }

            MetaTitleModel model = new MetaTitleModel();
            model.setTable(table.getTableName());
            model.setTitleKey(titleColumnOpt.get().getColumnName());
            // The rule is parsed with the title column's own tfmodelId.
            model.setTitleRule(MetaTitleRule.parse(newTitleOp.get().getRuleContent(),
                    titleColumnOpt.get().getTfmodelId()));

            return model;
        }

        return null;
    }

}
