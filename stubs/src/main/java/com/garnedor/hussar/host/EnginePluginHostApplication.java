/** Stand-in for the platform host program: boots the plug-in with the other stand-ins. */
package com.garnedor.hussar.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garnedor.hussar.support.engine.api.dto.ModelSaveDto;
import com.garnedor.hussar.support.engine.api.service.ModelSaveService;
import com.garnedor.hussar.support.engine.plugin.model.application.impl.EnginePluginModelApp;
import com.garnedor.hussar.support.engine.plugin.model.config.EnginePluginModelConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * Stand-in for the platform host: boots the plug-in (EnginePluginModelConfig) with the stand-ins
 * of the platform services, and, given the path of a ModelSaveDto JSON file, saves it and prints
 * the mapping of its first model.
 */
@SpringBootApplication(scanBasePackages = {
        "com.garnedor.hussar.host",
        "com.garnedor.hussar.platform",
        "com.garnedor.hussar.code",
        "com.garnedor.hussar.datasource",
        "com.garnedor.hussar.support.datasource",
        "com.garnedor.hussar.support.choreo",
        "com.garnedor.hussar.support.engine.api"})
@MapperScan({"com.garnedor.hussar.datasource.manager.plugin.metadata.dao",
        "com.garnedor.hussar.support.engine.api.dao"})
@Import(EnginePluginModelConfig.class)
public class EnginePluginHostApplication {

    public static void main(String[] args) {
        SpringApplication.run(EnginePluginHostApplication.class, args);
    }

    /**
     * Saves the model file named by the first non-option argument, if any.
     */
    @Bean
    public CommandLineRunner saveModelFromFile(ModelSaveService modelSaveService, EnginePluginModelApp modelApp) {
        return args -> {
            for (String arg : args) {
                if (arg.startsWith("--")) {
                    continue;
                }
                String json = new String(Files.readAllBytes(Paths.get(arg)), StandardCharsets.UTF_8);
                ModelSaveDto modelSaveDto = JSON.parseObject(json, ModelSaveDto.class);
                modelSaveService.saveModel(modelSaveDto);
                String tfModelId = modelSaveDto.getSaveModelList().get(0).getModelId();
                System.out.println(JSON.toJSONString(modelApp.getModelTableMapping(tfModelId),
                        SerializerFeature.PrettyFormat));
                return;
            }
        };
    }
}
