/*
 * MyBatis mapper for filling in serial numbers. It reads up to a limit of rows whose serial column
 * is null, then writes a value into one row matched by its id column. Table and column names
 * arrive as ${} text spliced into the SQL, while the value and id go through #{} as bound
 * parameters.
 */
package com.garnedor.hussar.support.engine.plugin.model.dao;

import com.garnedor.hussar.support.engine.core.model.EngineResultEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * The limit is also spliced in as text, so a call with limit 50 returns at most 50 unnumbered
 * rows.
 */
@Mapper
public interface SerialNumMapper {
    /**
     * 查询list
     *
     * @param table
     * @return
     */
    @Select("select ${columns} from ${table} where ${serialCol} is null limit ${limit}")
    List<EngineResultEntity> queryListWithNullSerial(@Param("columns") String columns,
                                                     @Param("table") String table,
                                                     @Param("serialCol") String serialCol,
                                                     @Param("limit") int limit);

    /**
     * 更新序列号
     *
     * @param table
     * @param col
     * @param val
     * @param idCol
     * @param idValue
     */
    @Update("UPDATE ${table} SET  ${col}=#{val} where ${idCol}=#{idValue}")
    void updateSerial(@Param("table") String table,
                      @Param("col") String col,
                      @Param("val") String val,
                      @Param("idCol") String idCol,
                      @Param("idValue") Object idValue);
}
