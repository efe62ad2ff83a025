var i18n = {
//GENERATED CONTENT START
		'plugin.stale': AJS.I18n.getText('plugin.stale'),
//GENERATED CONTENT END
};
