/*
 * Fills a combo box with the access levels that the access level service returns for default load
 * options, one entry per level.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.List;
import java.util.stream.Collectors;

import model.ComboBoxModel;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.service.AccessLevelService;

import service.field.ComboBoxService;

public class AccessLevelComboBoxServiceImpl implements ComboBoxService {

    @Autowired
    private AccessLevelService accessLevelService;

    @Override
    public List<ComboBoxModel> loadData() {
        var accessLevels = accessLevelService.get(new LoadOptions());
        // An empty result is reported as the caller's level being too low. The whole load fails
        // instead of showing an empty list.
        if (accessLevels.isEmpty()) {
            throw new RuntimeException("The current user’s access level is too low");
        }
        // Each entry takes the id, the level and the description in that order, followed by true
        // and null.
        return accessLevels.stream()
                .map(accessLevel -> new ComboBoxModel(
                        accessLevel.id(), accessLevel.level(),
                        accessLevel.description(), true, null
                ))
                .collect(Collectors.toList());
    }
}
