def js = new File(basedir, 'src/i18n.js').text
assert js == "var i18n = {\n//GENERATED CONTENT START\n\t\t'plugin.title': AJS.I18n.getText('plugin.title'),\n" +
        "\t\t'plugin.save': AJS.I18n.getText('plugin.save'),\n//GENERATED CONTENT END\n};\n"
