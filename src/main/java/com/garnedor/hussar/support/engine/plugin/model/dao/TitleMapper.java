/*
 * MyBatis mapper that reads rows from a table named at call time and writes a title value back to
 * one row. Table, column and paging values use ${} and are spliced into the SQL text, while form
 * id, new value and row id use #{} and are bound as parameters. counts and list read the table
 * name from the table property of the MetaTitleModel argument bound as model.
 */
package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.support.engine.core.model.EngineResult;
import com.garnedor.hussar.support.engine.core.model.EngineResultEntity;
import com.garnedor.hussar.support.engine.plugin.model.dto.MetaTitleModel;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * In the two-argument LIMIT form used by queryList, the first number is the rows skipped and the
 * second the rows returned; start 20 with end 10 gives rows 21 to 30. list has no LIMIT in its
 * SQL, so its page bounds come only from the IPage argument.
 */
@Mapper
public interface TitleMapper {
    /**
     * 查询list
     *
     * @param table
     * @return
     */
    @Select("select ${columns} from ${table}")
    List<EngineResultEntity> queryAll(@Param("columns") String columns, @Param("table") String table);

    /**
     * 查询list
     * @param table
     * @param formIdCol 表单id
     * @param formId
     * @return
     */
    @Select("select ${columns} from ${table} where ${formIdCol}=#{formId}")
    List<EngineResultEntity> queryListByFormId(@Param("columns") String columns,
                                                @Param("table") String table,
                                               @Param("formIdCol") String formIdCol,
                                               @Param("formId") Object formId);


    /**
     * 查询list
     *
     * @param table
     * @return
     */
    @Select("select ${columns} from ${table} limit ${start}, ${end}")
    List<EngineResultEntity> queryList(@Param("columns") String columns, @Param("table") String table,
                                       @Param("start") int start
    , @Param("end") int end);

    /**
     * 统计数量
     *
     * @param table   表名称
     * @return
     */
    @Select("SELECT COUNT(1) FROM ${model.table}")
    Integer counts(@Param("model") MetaTitleModel table);

    /**
     * 分页查询
     *
     * @param table   表名称
     * @return
     */
    @Select("SELECT * FROM ${model.table}")
    IPage<EngineResultEntity> list(IPage<EngineResult> page, @Param("model") MetaTitleModel table);

    /**
     * 根据id更新字段值
     *
     * @param table
     * @param col
     * @param val
     * @param idCol
     * @param idValue
     */
    @Update("UPDATE ${table} SET  ${col}=#{val} where ${idCol}=#{idValue}")
    void updateTitleById(@Param("table") String table,
                      @Param("col") String col,
                      @Param("val") String val,
                      @Param("idCol") String idCol,
                      @Param("idValue") Object idValue);
}
